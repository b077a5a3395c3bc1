// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a full-screen video. showFullAd puts a
// placeholder over the activity's content: show, then VIDEO_MILLIS later the video completes; "关闭"
// closes it (before the end: a skip). Tapping the placeholder is a click. An ad plays once.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import android.app.Activity;

import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class GMFullVideoAd extends TTLoadBase {

    private GMFullVideoAdListener listener;

    public GMFullVideoAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(GMAdSlotFullVideo slot, GMFullVideoAdLoadCallback callback) {
        load(() -> {
            callback.onFullVideoAdLoad();
            callback.onFullVideoCached();
        }, callback::onFullVideoLoadFail);
    }

    public boolean isReady() {
        return canShow();
    }

    public void setFullVideoAdListener(GMFullVideoAdListener listener) {
        this.listener = listener;
    }

    public void showFullAd(Activity activity) {
        final GMFullVideoAdListener l = listener;
        boolean shown = startShow() && showOverlay(activity, true, new OverlayEvents() {
            @Override
            public void onShow() {
                if (l != null) {
                    l.onFullVideoAdShow();
                }
            }

            @Override
            public void onClick() {
                if (l != null) {
                    l.onFullVideoAdClick();
                }
            }

            @Override
            public void onComplete() {
                if (l != null) {
                    l.onVideoComplete();
                }
            }

            @Override
            public void onSkip() {
                if (l != null) {
                    l.onSkippedVideo();
                }
            }

            @Override
            public void onClose() {
                if (l != null) {
                    l.onFullVideoAdClosed();
                }
            }
        });
        if (!shown && l != null) {
            post(() -> l.onFullVideoAdShowFail(notReady()));
        }
    }
}
