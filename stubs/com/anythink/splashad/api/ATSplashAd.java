// Stand-in for the TopOn ad SDK (com.anythink.splashad.api): a splash ad. Callbacks always go through the
// field mListener (callers may replace it). The shown ad counts down and then dismisses; skip dismisses at once.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.AdViews;

import java.util.HashMap;
import java.util.Map;

public class ATSplashAd {

    /** Seconds the shown splash counts down. */
    public static final int COUNTDOWN_SECONDS = 5;

    private final String placementId;
    private ATSplashExListener mListener;
    private final Map<String, Object> localExtra = new HashMap<>();
    private final Handler handler = AdViews.main();
    private boolean ready;
    private boolean dismissed;
    private int secondsLeft;
    private View adView;
    private TextView skip;
    private ATAdInfo adInfo;

    /**
     * The constructor ignores context, fetchAdTimeout and defaultAdSourceConfig. The TopOn SDK
     * uses the timeout to bound a load, but this stub never times out and never calls
     * onAdLoadTimeout.
     */
    public ATSplashAd(Context context, String placementId, ATSplashExListener listener, int fetchAdTimeout, String defaultAdSourceConfig) {
        this.placementId = placementId;
        this.mListener = listener;
    }

    /**
     * The extras are kept but never read by anything in this stub.
     */
    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) {
            localExtra.putAll(extra);
        }
    }

    /**
     * No request is made. Any non-empty placement id loads on the next main-loop turn with
     * onAdLoaded(false), and an empty one gets error "4001".
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (mListener != null) {
                        mListener.onNoAdError(new AdError("4001", "placement id is empty"));
                    }
                    return;
                }
                ready = true;
                if (mListener != null) {
                    mListener.onAdLoaded(false);
                }
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (!ready || container == null) {
            return;
        }
        ready = false;
        adInfo = new ATAdInfo(placementId);
        secondsLeft = COUNTDOWN_SECONDS;
        skip = AdViews.control(activity, "跳过 " + secondsLeft, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adView = AdViews.create(activity, "广告 " + placementId, skip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissed && mListener != null) {
                    mListener.onAdClick(adInfo);
                }
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    return;
                }
                if (mListener != null) {
                    mListener.onAdShow(adInfo);
                }
                handler.postDelayed(tick, 1000);
            }
        });
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (dismissed) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                dismiss();
                return;
            }
            skip.setText("跳过 " + secondsLeft);
            handler.postDelayed(this, 1000);
        }
    };

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacks(tick);
        AdViews.detach(adView);
        if (mListener != null) {
            mListener.onAdDismiss(adInfo, new ATSplashAdExtraInfo());
        }
    }
}
