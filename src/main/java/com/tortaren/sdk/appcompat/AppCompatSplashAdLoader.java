package com.tortaren.sdk.appcompat;

import android.view.ViewGroup;

/**
 * 开屏广告
 */
public interface AppCompatSplashAdLoader {

    void loadSplashAd(ViewGroup container, SplashAdListener listener);

    /**
     * @param cacheNext 展示后是否缓存下一条（可缓存的加载器使用，其他实现可以忽略）
     */
    void loadSplashAd(ViewGroup container, SplashAdListener listener, boolean cacheNext);

    void destroy();

    interface SplashAdListener {
        /**
         * @param adCodeId 平台广告id（可能为 null）
         * @param ecpm     展示价格（可能为 null）
         */
        void onAdShow(String adCodeId, String ecpm);

        void onAdClicked();

        void onSkip();

        void onTimeout();

        /**
         * @param backupChannel 可改用的备用平台（可能为 null）
         */
        void onError(int code, String message, String backupChannel);
    }
}
