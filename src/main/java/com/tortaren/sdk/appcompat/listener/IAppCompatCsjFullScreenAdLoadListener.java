/*
 * Receives a full-screen video load result from the openadsdk library: the loaded ad, or an error
 * code and message.
 */
package com.tortaren.sdk.appcompat.listener;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public interface IAppCompatCsjFullScreenAdLoadListener extends IAppCompatVideoAdLoadListener{

    void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd);

    void onFullScreenVideoAdLoadOnError(int code, String message);
}
