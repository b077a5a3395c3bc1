/*
 * Hands out one loader per ad format, each built from an AppCompatAdSlot and the hosting Activity.
 * The Backup variants cover retries on another placement or platform. The splash, video and
 * interaction-full listeners report a backupChannel in onError, and that value matches the
 * platform arguments taken here.
 */
package com.tortaren.sdk.appcompat;

import android.app.Activity;

import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;

/**
 * 广告管理器：按广告位创建各类广告加载器。create 方法在没有可用广告时返回 null。
 */
public interface AppCompatAdManager {

    /**
     * 激励视频与全屏视频按 eCPM 择优展示
     */
    AppCompatMixAdLoader createMixAdLoader(Activity activity, String adCode, String loadType);

    AppCompatFeedAdLoader createFeedAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatFeedAdLoader createBackupFeedAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatNativeFeedAdLoader createNativeFeedAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatSplashAdLoader createSplashAdLoader(AppCompatAdSlot adSlot, Activity activity);

    /**
     * Unlike the feed, interaction and fullscreen backup variants, this one takes the platform to
     * switch to, not just the slot.
     */
    AppCompatSplashAdLoader createBackupSplashAdLoader(AppCompatAdSlot adSlot, String platform, Activity activity);

    /**
     * Its backup counterpart needs both the failed platform and the replacement platform, so keep
     * both values from the error callback.
     */
    AppCompatVideoAdLoader createVideoAdLoader(AppCompatAdSlot adSlot, Activity activity);

    /**
     * @param errPlatform 加载失败的平台
     * @param platform    备用平台
     */
    AppCompatVideoAdLoader createBackupVideoAdLoader(AppCompatAdSlot adSlot, String errPlatform, String platform, Activity activity);

    AppCompatBannerAdLoader createBannerAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatInteractionAdLoader createInteractionAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatInteractionAdLoader createBackupInteractionAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatInteractionFullAdLoader createInteractionFullAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatFullScreenAdLoader createFullScreenAdLoader(AppCompatAdSlot adSlot, Activity activity);

    AppCompatFullScreenAdLoader createBackupFullScreenAdLoader(AppCompatAdSlot adSlot, Activity activity);

    /**
     * 直接播放激励视频
     */
    void openRewardVideo(Activity activity, String adCode, AppCompatRewardVideoListener rewardVideoListener);

    /**
     * 广告缓存加载器
     */
    AppCompatAdCacheLoader createAdCacheLoader(Activity activity);
}
