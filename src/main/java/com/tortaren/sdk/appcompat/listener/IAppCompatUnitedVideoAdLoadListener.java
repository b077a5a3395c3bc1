/*
 * Receives a reward video load result from the msdk mediation library: the loaded ad, or an error
 * code and message.
 */
package com.tortaren.sdk.appcompat.listener;

import com.bytedance.msdk.api.reward.TTRewardAd;

public interface IAppCompatUnitedVideoAdLoadListener extends IAppCompatVideoAdLoadListener {

    void onRewardVideoAdLoad(TTRewardAd ttRewardVideoAd);

    void onRewardVideoAdLoadOnError(int code, String message);
}
