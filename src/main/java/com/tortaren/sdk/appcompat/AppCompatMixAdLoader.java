/*
 * Reports through one listener for whichever video is finally shown. onAdClose hands over an
 * AppCompatMixAdResult rather than a single ad id.
 */
package com.tortaren.sdk.appcompat;

import com.tortaren.sdk.appcompat.model.AppCompatMixAdResult;

/**
 * 激励视频与全屏视频混合加载，展示 eCPM 更高的一个
 */
public interface AppCompatMixAdLoader {

    void load(MixAdListener listener);

    /**
     * @param cacheNextAd 展示后是否缓存下一条
     */
    void load(MixAdListener listener, boolean cacheNextAd);

    interface MixAdListener {
        void onAdShow(String adCodeId);

        void onClick();

        void onSkippedVideo();

        void onAdClose(AppCompatMixAdResult result);

        void onError(int code, String message);
    }
}
