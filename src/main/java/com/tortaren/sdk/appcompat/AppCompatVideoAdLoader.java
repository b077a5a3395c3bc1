package com.tortaren.sdk.appcompat;

/**
 * 激励视频广告
 */
public interface AppCompatVideoAdLoader {

    void loadVideoAd(VideoAdListener listener);

    /**
     * @param cacheNext 展示后是否缓存下一条（可缓存的加载器使用，其他实现可以忽略）
     */
    void loadVideoAd(VideoAdListener listener, boolean cacheNext);

    interface VideoAdListener {
        /**
         * @param channel       加载失败的平台
         * @param backupChannel 可改用的备用平台（可能为 null）
         */
        void onError(int code, String message, String channel, String backupChannel);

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

        void onRewardVerify();

        void onDownloadFinished();

        void onDownloadFailed(int code, String message);

        void onInstalled();
    }
}
