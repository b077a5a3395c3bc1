/*
 * Builds the ad loader for each ad type and returns null when ads must not be shown. A primary
 * creator looks up ad info for the slot's ad code with a fixed type code and hands it to a build
 * method. The build method runs the gates: a non-null activity, a loaded config with a nonzero ad
 * turn, and risk-manager checks. It then picks a loader class by the info's channel string. Backup
 * creators take their info from the TopOn backup lookup under the same type code, and most of them
 * return null at once when isAdPopConfirm is true.
 */
package com.tortaren.sdk.appcompat.tool;

import android.app.Activity;

import com.tortaren.sdk.appcompat.AppCompatAdCacheLoader;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatBannerAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionFullAdLoader;
import com.tortaren.sdk.appcompat.AppCompatMixAdLoader;
import com.tortaren.sdk.appcompat.AppCompatNativeFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatAdCacheLoaderImp;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjBannerAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjFeedAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjFullAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjInteractionAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjSplashAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjVideoAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMBannerAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMFeedAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMFullAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMInteractionAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMInteractionFullAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMMixAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMNativeFeedAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMSplashAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMVideoAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatTopOnFeedAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatTopOnFullAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatTopOnInteractionAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatTopOnSplashAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatTopOnVideoCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatVivoSplashAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatVivoVideoLoader;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;

/**
 * The class is stateless and all static; the only shared state it reads comes from the
 * AppCompatConfigManager singleton and from AppCompatAdSdk's risk manager, so two calls can give
 * different results as that state changes.
 */
public class AppCompatAdLoaderFactory {

    /**
     * The mix loader has no gating at all, so unlike every other creator here (except the cache
     * loader) it never returns null; uuid and jsonMix go through unchanged.
     */
    public static AppCompatMixAdLoader createMixAdLoader(Activity activity, String uuid, String jsonMix) {
        return new AppCompatGMMixAdLoader(activity, uuid, jsonMix);
    }

    public static AppCompatFeedAdLoader createFeedAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        // Type code 0 here matches the code used by the backup lookup below, so the primary and
        // backup paths resolve info for the same ad type.
        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 0);
        return buildFeedAdLoader(adSlot, info, activity);
    }

    public static AppCompatFeedAdLoader createBackupFeedAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        // When isAdPopConfirm is true the backup path is skipped entirely, and the caller receives
        // null as "no backup".
        if (AppCompatEventUtil.isAdPopConfirm()) return null;

        AppCompatAdInfo info = AppCompatAdUtil.getTopOnBackupAdInfo(0);
        return buildFeedAdLoader(adSlot, info, activity);
    }

    /**
     * Gates run in this order and the first failure returns null; feed adds the isFeedDisplayOver
     * limit on top of the two risk checks that every gated type shares. A valid info whose channel
     * is, for example, "vivo" still yields null, because feed only handles csj, csj_un and top_un.
     */
    public static AppCompatFeedAdLoader buildFeedAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo info, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        if (AppCompatAdSdk.getRiskManager().isFeedDisplayOver()) return null;

        // Any channel string not listed falls out of the switch to the null return below.
        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            switch (info.getChannel()) {
                case "csj":
                    return new AppCompatCsjFeedAdLoader(adSlot, info, activity);
                case "csj_un":
                    return new AppCompatGMFeedAdCacheAbleLoader(adSlot, info, activity);
                case "top_un":
                    return new AppCompatTopOnFeedAdCacheAbleLoader(adSlot, info, activity);
            }
        }

        return null;
    }

    public static AppCompatSplashAdLoader createSplashAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 1);
        // The primary splash path always passes "csj" as mainChannel, whatever channel the
        // looked-up info actually carries.
        String mainChannel = "csj";
        return buildSplashAdLoader(info, adSlot, mainChannel, activity);
    }

    /**
     * Backup lookup order: TopOn backup info first, then the slot's info for the given
     * mainChannel. The resulting loader always gets a null mainChannel, unlike the primary path.
     */
    public static AppCompatSplashAdLoader createBackupSplashAdLoader(AppCompatAdSlot adSlot, String mainChannel, Activity activity) {
        if (AppCompatEventUtil.isAdPopConfirm()) return null;

        AppCompatAdInfo backupInfo = AppCompatAdUtil.getTopOnBackupAdInfo(1);
        // The fallback runs only when the TopOn lookup returns null. A non-null but invalid info
        // is kept, and the build method then returns null.
        if (backupInfo == null) {
            backupInfo = AppCompatAdUtil.getAdInfoWithChannel(adSlot.getAdCode(), mainChannel, 1);
            // Tagging the source as "csj_backup" marks info that came from the main-channel
            // fallback rather than the TopOn backup lookup.
            if (backupInfo != null) backupInfo.setSource("csj_backup");
        }

        return buildSplashAdLoader(backupInfo, adSlot, null, activity);
    }

    private static AppCompatSplashAdLoader buildSplashAdLoader(AppCompatAdInfo info, AppCompatAdSlot adSlot, String mainChannel, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        // Splash has its own display limit, separate from the feed one.
        if (AppCompatAdSdk.getRiskManager().isSplashDisplayOver()) return null;

        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            // Splash and video are the only types that also accept the "vivo" channel.
            switch (info.getChannel()) {
                case "csj":
                    return new AppCompatCsjSplashAdLoader(adSlot, info, mainChannel, activity);
                case "csj_un":
                    return new AppCompatGMSplashAdCacheAbleLoader(adSlot, info, mainChannel, activity);
                case "top_un":
                    return new AppCompatTopOnSplashAdCacheAbleLoader(adSlot, info, mainChannel, activity);
                case "vivo":
                    return new AppCompatVivoSplashAdLoader(adSlot, info, mainChannel, activity);
            }
        }

        return null;
    }

    public static AppCompatVideoAdLoader createVideoAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 4);
        String mainChannel = "csj";
        return buildVideoAdLoader(info, adSlot, mainChannel, activity);
    }

    public static AppCompatVideoAdLoader createBackupVideoAdLoader(AppCompatAdSlot adSlot, String mainChannel, Activity activity) {
        if (AppCompatEventUtil.isAdPopConfirm()) return null;

        AppCompatAdInfo backupInfo = AppCompatAdUtil.getTopOnBackupAdInfo(4);
        if (backupInfo == null) {
            // The video backup needs a non-empty mainChannel for its fallback. The splash backup
            // above has no such check and passes mainChannel straight to the lookup.
            if (AppCompatCommonUtil.isEmptyString(mainChannel)) return null;

            backupInfo = AppCompatAdUtil.getAdInfoWithChannel(adSlot.getAdCode(), mainChannel, 4);
            if (backupInfo != null) backupInfo.setSource("csj_backup");
        }

        return buildVideoAdLoader(backupInfo, adSlot, null, activity);
    }

    private static AppCompatVideoAdLoader buildVideoAdLoader(AppCompatAdInfo info, AppCompatAdSlot adSlot, String mainChannel, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        // Video skips any display-over check; only the device-risk gates apply.
        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            switch (info.getChannel()) {
                case "csj":
                    return new AppCompatCsjVideoAdLoader(adSlot, info, mainChannel, activity);
                case "csj_un":
                    return new AppCompatGMVideoAdCacheAbleLoader(adSlot, info, mainChannel, activity);
                case "top_un":
                    return new AppCompatTopOnVideoCacheAbleLoader(adSlot, info, mainChannel, activity);
                case "vivo":
                    return new AppCompatVivoVideoLoader(adSlot, info, mainChannel, activity);
            }
        }

        return null;
    }

    public static AppCompatFullScreenAdLoader createFullScreenAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 5);
        return buildFullScreenAdLoader(info, adSlot, activity);
    }

    public static AppCompatFullScreenAdLoader createBackupFullScreenAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        if (AppCompatEventUtil.isAdPopConfirm()) return null;

        AppCompatAdInfo info = AppCompatAdUtil.getTopOnBackupAdInfo(5);
        return buildFullScreenAdLoader(info, adSlot, activity);
    }

    private static AppCompatFullScreenAdLoader buildFullScreenAdLoader(AppCompatAdInfo info, AppCompatAdSlot adSlot, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            switch (info.getChannel()) {
                case "csj":
                    return new AppCompatCsjFullAdLoader(adSlot, info, activity);
                case "csj_un":
                    // The csj_un and top_un full-screen loaders take an extra argument that is
                    // always null here; the csj loader has no such parameter.
                    return new AppCompatGMFullAdCacheAbleLoader(adSlot, info, null, activity);
                case "top_un":
                    return new AppCompatTopOnFullAdCacheAbleLoader(adSlot, info, null, activity);
            }
        }

        return null;
    }

    /**
     * Banner does its gating inline and only looks up ad info (type code 2) after every gate
     * passes.
     */
    public static AppCompatBannerAdLoader createBannerAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 2);
        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            // Banner has no top_un or vivo branch, so those channels return null.
            if (info.getChannel().equals("csj"))
                return new AppCompatCsjBannerAdLoader(adSlot, info, activity);
            else if (info.getChannel().equals("csj_un"))
                return new AppCompatGMBannerAdLoader(adSlot, info, activity);
        }

        return null;
    }

    public static AppCompatInteractionAdLoader createInteractionAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 3);
        return buildInteractionAdLoader(info, adSlot, activity);
    }

    public static AppCompatInteractionAdLoader createBackupInteractionAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        // Unlike the other backup creators, this one does not check isAdPopConfirm, so a backup
        // interaction loader can still be built after a pop confirm.
        AppCompatAdInfo info = AppCompatAdUtil.getTopOnBackupAdInfo(3);
        return buildInteractionAdLoader(info, adSlot, activity);
    }

    /**
     * This applies the same gates as the full-screen build, with no display-over check, before
     * choosing among the three standard channels.
     */
    public static AppCompatInteractionAdLoader buildInteractionAdLoader(AppCompatAdInfo info, AppCompatAdSlot adSlot, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            switch (info.getChannel()) {
                case "csj":
                    return new AppCompatCsjInteractionAdLoader(adSlot, info, activity);
                case "csj_un":
                    return new AppCompatGMInteractionAdCacheAbleLoader(adSlot, info, activity);
                case "top_un":
                    return new AppCompatTopOnInteractionAdCacheAbleLoader(adSlot, info, activity);
            }
        }


        return null;
    }

    /**
     * Ads count as ready only when a config is loaded and its ad turn is anything but 0, so 1 or
     * -1 both pass. A null config short-circuits before getAdTurn is called.
     */
    private static boolean isAdReady() {
        return AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getAdTurn() != 0;
    }

    public static AppCompatNativeFeedAdLoader createNativeFeedAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) return null;

        if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) return null;

        // Native feed shares the feed display limit, so reaching it blocks both loader kinds.
        if (AppCompatAdSdk.getRiskManager().isFeedDisplayOver()) return null;

        // Native info comes from getNativePositionAdInfo instead of getAdInfo. Any valid info gets
        // the GM native loader, because the channel is never inspected.
        AppCompatAdInfo info = AppCompatAdUtil.getNativePositionAdInfo(adSlot.getAdCode(), 0);
        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            return new AppCompatGMNativeFeedAdCacheAbleLoader(adSlot, info, activity);
        }

        return null;
    }

    /**
     * Interaction-full checks only the activity and ad readiness, with none of the risk-manager
     * gates the other types apply.
     */
    public static AppCompatInteractionFullAdLoader createInteractionFullAdLoader(AppCompatAdSlot adSlot, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        AppCompatAdInfo info = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 7);
        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            // backupChannel stays null after a pop confirm; otherwise it is derived from the
            // primary info's channel and passed into the loader.
            String backupChannel = null;
            if (!AppCompatEventUtil.isAdPopConfirm()) {
                backupChannel = AppCompatAdUtil.getBackupChannel(info.getChannel());
            }

            return buildInteractionFullAdLoader(info, adSlot, backupChannel, activity);
        }

        return null;
    }

    public static AppCompatInteractionFullAdLoader createBackupInteractionFullAdLoader(AppCompatAdSlot adSlot, String mainChannel, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        // Without a main channel there is nothing to look up, so an empty or missing mainChannel
        // means no backup.
        if (AppCompatCommonUtil.isEmptyString(mainChannel)) return null;

        // Info is validated here and again in the build method; the build gets a null
        // backupChannel, so this loader carries no further backup channel.
        AppCompatAdInfo info = AppCompatAdUtil.getAdInfoWithChannel(adSlot.getAdCode(), mainChannel, 7);
        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            return buildInteractionFullAdLoader(info, adSlot, null, activity);
        }

        return null;
    }

    /**
     * Only the csj_un channel produces a loader; every other channel, including csj and top_un,
     * returns null.
     */
    public static AppCompatInteractionFullAdLoader buildInteractionFullAdLoader(AppCompatAdInfo info, AppCompatAdSlot adSlot, String backupChannel, Activity activity) {
        if (activity == null) return null;

        if (!isAdReady()) return null;

        if (AppCompatCommonUtil.isAdInfoValid(info)) {
            if (info.getChannel().equals("csj_un"))
                return new AppCompatGMInteractionFullAdCacheAbleLoader(adSlot, info, backupChannel, activity);
        }

        return null;
    }

    /**
     * The cache loader is created unconditionally, with no activity null check or readiness gate.
     */
    public static AppCompatAdCacheLoader createAdCacheLoader(Activity activity) {
        return new AppCompatAdCacheLoaderImp(activity);
    }
}
