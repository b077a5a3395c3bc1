// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): events of a shown full-screen video.
package com.bytedance.msdk.api.v2.ad.fullvideo;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMFullVideoAdListener {
    void onFullVideoAdShow();

    void onFullVideoAdShowFail(AdError adError);

    void onFullVideoAdClick();

    void onFullVideoAdClosed();

    void onVideoComplete();

    void onVideoError();

    /** Only for networks that reward full-screen videos; the stand-in's do not. */
    void onRewardVerify(RewardItem rewardItem);

    void onSkippedVideo();
}
