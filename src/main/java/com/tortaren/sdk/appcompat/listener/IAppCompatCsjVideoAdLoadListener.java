/*
 * Receives a reward video load result from the openadsdk library: the loaded ad, or an error code
 * and message.
 */
package com.tortaren.sdk.appcompat.listener;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public interface IAppCompatCsjVideoAdLoadListener extends IAppCompatVideoAdLoadListener {

    void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd);

    void onRewardVideoAdLoadOnError(int code, String message);
}
