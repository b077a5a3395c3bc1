// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a full-screen video. It shows as a
// placeholder over the activity's content: show, then after StandIn.VIDEO_MILLIS the video completes;
// "关闭" closes it (before the end: a skip). Tapping the placeholder is a click. An ad plays once.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        final FullScreenVideoAdInteractionListener l = listener;
        shown = StandIn.showOverlay(activity, codeId, true, new StandIn.OverlayEvents() {
            @Override
            public void onShow() {
                if (l != null) {
                    l.onAdShow();
                }
            }

            @Override
            public void onClick() {
                if (l != null) {
                    l.onAdVideoBarClick();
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
                    l.onAdClose();
                }
            }
        });
    }
}
