// Stand-in for the vivo ad SDK (com.vivo.mobilead.unified.splash): a splash ad. The load answers on the main thread
// with a placeholder view (or an error for an empty position id); once the caller has placed the view it reports
// the show and counts down to time-over; the skip control reports skip, the user's tap on the ad a click.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.anythink.core.common.AdViews;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd {

    /** Seconds the shown splash counts down. */
    public static final int COUNTDOWN_SECONDS = 5;
    /** Price of every stand-in ad. */
    public static final int PRICE = 1000;

    private final Activity activity;
    private final UnifiedVivoSplashAdListener listener;
    private final AdParams params;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;
    private boolean finished;
    private int secondsLeft;
    private View adView;
    private TextView skip;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        this.activity = activity;
        this.listener = listener;
        this.params = params;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String posId = params == null ? null : params.getPositionId();
                if (TextUtils.isEmpty(posId)) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                loaded = true;
                secondsLeft = COUNTDOWN_SECONDS;
                skip = AdViews.control(activity, "跳过 " + secondsLeft, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finish()) {
                            listener.onAdSkip();
                        }
                    }
                });
                adView = AdViews.create(activity, "广告 " + posId, skip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!finished) {
                            listener.onAdClick();
                        }
                    }
                });
                listener.onAdReady(adView);
                if (adView.getParent() != null) {
                    onShown();
                } else {
                    adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            onShown();
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) {
                        }
                    });
                }
            }
        });
    }

    private void onShown() {
        if (shown || finished) {
            return;
        }
        shown = true;
        listener.onAdShow();
        handler.postDelayed(tick, 1000);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (finished) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                if (finish()) {
                    listener.onAdTimeOver();
                }
                return;
            }
            skip.setText("跳过 " + secondsLeft);
            handler.postDelayed(this, 1000);
        }
    };

    /** Ends the countdown; false when it had already ended. */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        handler.removeCallbacks(tick);
        return true;
    }

    public int getPrice() {
        return loaded ? PRICE : 0;
    }

    public void destroy() {
        finish();
        AdViews.detach(adView);
    }
}
