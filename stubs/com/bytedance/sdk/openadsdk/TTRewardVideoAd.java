// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a reward video. It shows as a
// placeholder over the activity's content: show, then after StandIn.VIDEO_MILLIS the video completes
// and the reward is verified (REWARD_AMOUNT of REWARD_NAME); "关闭" closes it (before the end: a skip,
// no reward). Tapping the placeholder is a click. An ad plays once; a second show is a video error.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd {

    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "奖励";

    private final String codeId;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        boolean started = !shown && StandIn.showOverlay(activity, codeId, true, new StandIn.OverlayEvents() {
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
                    l.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
                    l.onRewardArrived(true, 0, new Bundle());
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
        if (started) {
            shown = true;
        } else if (l != null) {
            StandIn.post(l::onVideoError);
        }
    }
}
