// Stand-in for the vivo ad SDK (com.vivo.mobilead.unified.reward): a reward video. The load answers on the main
// thread (ready for a non-empty position id, an error for an empty one); showAd puts a placeholder with a close
// control over the activity's content and reports the show, then the reward; close comes from the close control.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.anythink.core.common.AdViews;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoRewardVideoAd {

    /** Price of every stand-in ad. */
    public static final int PRICE = 1000;

    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean ready;

    public UnifiedVivoRewardVideoAd(Activity activity, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (params == null || TextUtils.isEmpty(params.getPositionId())) {
                    listener.onAdFailed(new VivoAdError(402, "position id is empty"));
                    return;
                }
                loaded = true;
                ready = true;
                listener.onAdReady();
            }
        });
    }

    public void showAd(Activity activity) {
        if (!ready || activity == null) {
            return;
        }
        ready = false;
        final View[] adView = new View[1];
        adView[0] = AdViews.create(activity, "激励视频广告 " + params.getPositionId(), AdViews.control(activity, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdViews.detach(adView[0]);
                listener.onAdClose();
            }
        }), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        AdViews.overlay(activity, adView[0]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                // The placeholder "video" has no length: it completes right after it shows.
                listener.onRewardVerify();
            }
        });
    }

    public int getPrice() {
        return loaded ? PRICE : 0;
    }
}
