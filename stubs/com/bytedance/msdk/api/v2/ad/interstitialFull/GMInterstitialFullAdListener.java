// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): events of a shown interstitial (full).
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

public interface GMInterstitialFullAdListener {
    void onInterstitialFullShow();

    void onInterstitialFullShowFail(AdError adError);

    void onInterstitialFullClick();

    void onAdOpened();

    void onAdLeftApplication();

    void onInterstitialFullClosed();

    /** Video events are for video interstitials; the stand-in's interstitial is a still ad. */
    void onVideoComplete();

    void onVideoError();

    void onRewardVerify(RewardItem rewardItem);

    void onSkippedVideo();
}
