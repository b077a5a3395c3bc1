/*
 * Two-step loader: callers wait for loadConfigFinished and then call loadAd, which hands back a
 * GMNativeAd object that the caller must render itself.
 */
package com.tortaren.sdk.appcompat;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;

/**
 * 自渲染信息流广告：广告交给调用方自行渲染
 */
public interface AppCompatNativeFeedAdLoader {

    /**
     * 等待聚合配置加载完成
     */
    void loadConfig(NativeFeedConfigListener listener);

    void loadAd(NativeFeedListener listener);

    interface NativeFeedConfigListener {
        void loadConfigFinished();
    }

    interface NativeFeedListener {
        /**
         * @param nativeAd 待渲染的广告
         */
        void onAdShow(GMNativeAd nativeAd);

        void onAdClicked();

        void onError(int code, String message);
    }
}
