/*
 * Receives a full-screen video load result from the msdk mediation library: the loaded ad, or an
 * error code and message.
 */
package com.tortaren.sdk.appcompat.listener;

import com.bytedance.msdk.api.fullVideo.TTFullVideoAd;

public interface IAppCompatUnitedFullScreenAdLoadListener extends IAppCompatVideoAdLoadListener {

    void onFullScreenVideoAdLoad(TTFullVideoAd ttFullVideoAd);

    void onFullScreenVideoAdLoadOnError(int code, String message);
}
