/*
 * Implements AppCompatAdManager by passing each loader request to AppCompatAdLoaderFactory with
 * the caller's slot and activity. The backup video and splash variants first mark the caller's
 * slot as a backup load before they delegate, and the video variant also records the failed
 * platform. openRewardVideo builds its own slot from an ad code and the config manager's unique
 * id. It then gets a video loader through AppCompatAdSdk.getAdManager() and translates that
 * loader's callbacks into the smaller reward-video listener.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.tortaren.sdk.appcompat.AppCompatAdCacheLoader;
import com.tortaren.sdk.appcompat.AppCompatAdManager;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatBannerAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionFullAdLoader;
import com.tortaren.sdk.appcompat.AppCompatMixAdLoader;
import com.tortaren.sdk.appcompat.AppCompatNativeFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatRewardVideoListener;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.tool.AppCompatAdLoaderFactory;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

public class AppCompatAdManagerImp implements AppCompatAdManager {

    /**
     * loadType is passed to the factory unchanged, and no slot is built here, so the mix loader
     * works only from the raw ad code.
     */
    @Override
    public AppCompatMixAdLoader createMixAdLoader(Activity activity, String adCode, String loadType) {
        return AppCompatAdLoaderFactory.createMixAdLoader(activity, adCode, loadType);
    }

    @Override
    public AppCompatFeedAdLoader createFeedAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createFeedAdLoader(adSlot, activity);
    }

    /**
     * Unlike the backup video and splash variants further down, this method does not set
     * backupLoad on the slot before delegating.
     */
    @Override
    public AppCompatFeedAdLoader createBackupFeedAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createBackupFeedAdLoader(adSlot, activity);
    }

    @Override
    public AppCompatNativeFeedAdLoader createNativeFeedAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createNativeFeedAdLoader(adSlot, activity);
    }

    @Override
    public AppCompatSplashAdLoader createSplashAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createSplashAdLoader(appCompatAdSlot, activity);
    }

    @Override
    public AppCompatVideoAdLoader createVideoAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createVideoAdLoader(appCompatAdSlot, activity);
    }

    @Override
    public AppCompatBannerAdLoader createBannerAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createBannerAdLoader(appCompatAdSlot, activity);
    }

    @Override
    public AppCompatInteractionAdLoader createInteractionAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createInteractionAdLoader(appCompatAdSlot, activity);
    }

    /**
     * The slot is passed through untouched, with no backupLoad or error channel set here.
     */
    @Override
    public AppCompatInteractionAdLoader createBackupInteractionAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createBackupInteractionAdLoader(appCompatAdSlot, activity);
    }

    @Override
    public AppCompatInteractionFullAdLoader createInteractionFullAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createInteractionFullAdLoader(appCompatAdSlot, activity);
    }

    @Override
    public AppCompatFullScreenAdLoader createFullScreenAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createFullScreenAdLoader(appCompatAdSlot, activity);
    }

    /**
     * As with the other backup creators above, any marking of the slot as a backup is left to the
     * factory.
     */
    @Override
    public AppCompatFullScreenAdLoader createBackupFullScreenAdLoader(AppCompatAdSlot appCompatAdSlot, Activity activity) {
        return AppCompatAdLoaderFactory.createBackupFullScreenAdLoader(appCompatAdSlot, activity);
    }

    @Override
    public void openRewardVideo(Activity activity, String adCode, final AppCompatRewardVideoListener rewardVideoListener) {

        // An empty ad code is turned into null, so the builder never receives an empty string.
        adCode = (AppCompatCommonUtil.isEmptyString(adCode) ? null : adCode);
        String userId =
                AppCompatConfigManager.getInstance().getUniqueId();

        // When the config manager has no unique id, the fixed literal "userId123" is sent as the
        // user id.
        userId = (AppCompatCommonUtil.isEmptyString(userId) ? "userId123" : userId);

        // The accepted size is always 1080 by 1920, whatever the activity's screen size.
        AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode).adViewAcceptedSize(1080, 1920)
                .userId(userId).build();
        // The loader comes from whatever manager AppCompatAdSdk.getAdManager() returns, not
        // necessarily this instance. Loading starts at once, and this method keeps no reference to
        // the loader.
        AppCompatAdSdk.getAdManager().createVideoAdLoader(adSlot, activity).loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
            @Override
            public void onError(int i, String s, String s1, String s2) {
                // Only the fact of the failure reaches the caller; the code and the three message
                // strings are dropped.
                rewardVideoListener.onVideoError();
            }

            // The download and install callbacks are ignored, so the reward listener hears nothing
            // about app downloads.
            @Override
            public void onDownloadFinished() {

            }

            @Override
            public void onDownloadFailed(int i, String s) {

            }

            @Override
            public void onInstalled() {

            }

            @Override
            public void onAdClose(String adCodeId) {
                // A normal close and a skip (see onSkippedVideo below) both call onVideoClose, so
                // the listener cannot tell them apart.
                rewardVideoListener.onVideoClose();
            }

            @Override
            public void onAdShow(String ecpm) {
                // The ecpm string passed to onAdShow is discarded.
                rewardVideoListener.onVideoShow();
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onSkippedVideo() {
                rewardVideoListener.onVideoClose();
            }

            // Reward verification is not forwarded, so the listener gets no reward signal through
            // this method.
            @Override
            public void onRewardVerify() {

            }
        });

    }


    /**
     * This changes the caller's slot: backupLoad becomes 1 and the failed platform is stored as the
     * error channel before a loader for `platform` is built. The same slot object keeps these
     * values afterwards.
     */
    @Override
    public AppCompatVideoAdLoader createBackupVideoAdLoader(AppCompatAdSlot appCompatAdSlot, String errPlatform, String platform, Activity activity) {
        appCompatAdSlot.setBackupLoad(1);
        appCompatAdSlot.setErrChannel(errPlatform);
        return AppCompatAdLoaderFactory.createBackupVideoAdLoader(appCompatAdSlot, platform, activity);
    }

    /**
     * Only backupLoad is set here. errChannel is left as it was, so a value stored by an earlier
     * backup video request on the same slot stays in place.
     */
    @Override
    public AppCompatSplashAdLoader createBackupSplashAdLoader(AppCompatAdSlot appCompatAdSlot, String platform, Activity activity) {
        appCompatAdSlot.setBackupLoad(1);
        return AppCompatAdLoaderFactory.createBackupSplashAdLoader(appCompatAdSlot, platform, activity);
    }

    /**
     * The cache loader needs only the activity; no slot is involved.
     */
    @Override
    public AppCompatAdCacheLoader createAdCacheLoader(Activity activity) {
        return AppCompatAdLoaderFactory.createAdCacheLoader(activity);
    }

}
