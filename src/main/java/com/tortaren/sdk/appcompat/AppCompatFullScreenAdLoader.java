/*
 * Declares a fullscreen video loader that takes no container. Its events cover show with a price,
 * close with the platform ad id, bar click, skip and error.
 */
package com.tortaren.sdk.appcompat;

/**
 * 全屏视频广告
 */
public interface AppCompatFullScreenAdLoader {

    void loadFullScreenAd(FullScreenAdListener listener);

    /**
     * @param cacheNext 展示后是否缓存下一条（可缓存的加载器使用，其他实现可以忽略）
     */
    void loadFullScreenAd(FullScreenAdListener listener, boolean cacheNext);

    interface FullScreenAdListener {
        /**
         * @param ecpm 展示价格（可能为 null）
         */
        void onAdShow(String ecpm);

        /**
         * @param adCodeId 平台广告id（可能为 null）
         */
        void onAdClose(String adCodeId);

        void onAdVideoBarClick();

        void onSkippedVideo();

        void onError(int code, String message);
    }
}
