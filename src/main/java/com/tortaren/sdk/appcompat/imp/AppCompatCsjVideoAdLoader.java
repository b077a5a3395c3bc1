/*
 * Plays a rewarded video through the TTRewardVideoAd SDK type and passes its events to a
 * VideoAdListener. loadVideoAd first takes an ad from AppCompatCsjRewardAdPreloadUtil's cache. If
 * none is cached, it shows a loading state and asks that utility to load one. Either path ends in
 * showAd, which attaches interaction and download listeners and then shows the ad on the
 * activity's UI thread. Those listeners report each event through uploadEvent and forward most of
 * them to the caller. The download callbacks fill a per-loader cache of package name, app name and
 * PackageInfo read from the downloaded APK.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatCsjVideoAdLoadListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.utils.AppCompatAdInjector;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCsjRewardAdPreloadUtil;

/**
 * 穿山甲激励视频请求加载
 */

public class AppCompatCsjVideoAdLoader extends AppCompatBaseAdLoader implements AppCompatVideoAdLoader {

    /**
     * Null until showAd finds the template's reward-tips flag equal to "1"; each interaction
     * callback checks it before use.
     */
    private AppCompatAdInjector injector;

    /**
     * Set from the preload cache or from the load callback before showAd runs. showAd dereferences
     * it without a null check, so every path into showAd must set it first.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * 应用包名
     */
    private String mPackageName = null;

    /**
     * 应用名称
     */
    private String mAppName = null;

    /**
     * 下载应用的包信息
     */
    private PackageInfo mPackageInfo = null;

    public AppCompatCsjVideoAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(adSlot, adInfo, backupChannel, activity, true);
    }

    @Override
    public void loadVideoAd(final VideoAdListener listener) {
        // Without the SDK's ad manager nothing can be loaded, so the listener gets an error at
        // once with the main and backup channels, and no reporter is created.
        if (AppCompatConfigManager.getInstance().getTtAdManager() == null) {
            listener.onError(AppCompatExceptionConfig.REWARD_CSJ_ONERROR, "sdk is uninitialized", getAdInfo().getChannel(), getBackupChannel());
            return;
        }

        reporter = AppCompatEventReporter.create(adSlot, 4, getAdInfo());

        // A cached ad is shown at once, without the loading state; a null result means nothing is
        // cached for this ad info.
        rewardVideoAd = AppCompatCsjRewardAdPreloadUtil.getInstance().getVideoAd(getAdInfo());
        if (rewardVideoAd != null) {

            showAd(listener);

        } else {

            // The loading state is shown only on the load path; the success path clears it in
            // onAdShow, and the error path clears it just below.
            showLoading();
            AppCompatCsjRewardAdPreloadUtil.getInstance().loadAd(adSlot, getAdInfo(), 4, new IAppCompatCsjVideoAdLoadListener() {
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    rewardVideoAd = ad;
                    showAd(listener);
                }

                @Override
                public void onRewardVideoAdLoadOnError(int code, String message) {

                    // The same showLoadSuccess call used on success clears the loading state
                    // before the error goes out; mHolder may be null, hence the check.
                    if (mHolder != null) {
                        mHolder.showLoadSuccess();
                    }

                    uploadEvent("QFQRewardVideoAd", "onError", message);
                    listener.onError(AppCompatExceptionConfig.REWARD_CSJ_ONERROR, message, getAdInfo().getChannel(), getBackupChannel());
                }
            });

        }

    }

    /**
     * cacheNext is ignored; both overloads behave the same.
     */
    @Override
    public void loadVideoAd(VideoAdListener listener, boolean cacheNext) {
        loadVideoAd(listener);
    }

    /**
     * 展示数据
     */
    private void showAd(final VideoAdListener listener) {

        // The tips injector is set up only when config, template and flag are all present and the
        // flag is exactly "1"; any other value or a missing config shows the ad without it.
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfig != null) {
            AppCompatTemplate template = adConfig.getTemplate();
            if (template != null) {
                // 广告展示时，是否展示奖励提示
                if ("1".equals(template.getShowRewardVideoTips())) {
                    injector = new AppCompatAdInjector();
                    injector.onAdPreShow(getActivity());
                }
            }
        }

        // Both listeners are attached before showRewardVideoAd is called at the end of this
        // method, so they are in place for the first event.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                uploadEvent("QFQRewardVideoAd", "onAdShow", "");
                listener.onAdShow(null);
                if (mHolder != null) {
                    mHolder.showLoadSuccess();
                }

                // statisticsAction gets the ad info's channel and the same type code 4 used for
                // the reporter and for loads.
                statisticsAction(getAdInfo().getChannel(), 4);

                if (injector != null) {
                    injector.onAdShow();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                uploadEvent("QFQRewardVideoAd", "onAdVideoBarClick", "");
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {

                if (mHolder != null) {
                    mHolder.showLoadSuccess();
                }

                uploadEvent("QFQRewardVideoAd", "onAdClose", "");
                listener.onAdClose(null);
                // Each close starts a new request through the preload utility with no listener, so
                // nothing in this loader reacts to its result; the caller has already been told of
                // the close.
                AppCompatCsjRewardAdPreloadUtil.getInstance().loadAd(adSlot, getAdInfo(), 4, null);

                if (injector != null) {
                    injector.onAdClose();
                }

            }

            @Override
            public void onVideoComplete() {
                uploadEvent("QFQRewardVideoAd", "onVideoComplete", "");
            }

            @Override
            public void onVideoError() {

                if (mHolder != null) {
                    mHolder.showLoadSuccess();
                }

                // This error means the ad was filled but could not be played; the caller gets the
                // same error code as a load failure, and only the message differs.
                uploadEvent("QFQRewardVideoAd", "onError", "填充成功，展示失败");
                listener.onError(AppCompatExceptionConfig.REWARD_CSJ_ONERROR, "填充成功，展示失败", getAdInfo().getChannel(), getBackupChannel());

                if (injector != null) {
                    injector.onAdError();
                }

            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // The reward name is reported whether or not the reward was verified; the caller
                // hears only of verified rewards, and rewardAmount, errorCode and errorMsg are not
                // used.
                uploadEvent("QFQRewardVideoAd", "onRewardVerify", rewardName);
                if (rewardVerify) {
                    listener.onRewardVerify();
                }
            }

            @Override
            public void onSkippedVideo() {
                uploadEvent("QFQRewardVideoAd", "onSkippedVideo", "");
                listener.onSkippedVideo();

                if (injector != null) {
                    injector.onAdSkip();
                }

            }

            @Override
            public void onRewardArrived(boolean b, int i, Bundle bundle) {

            }
        });

        // Only the failed, finished and installed download callbacks are reported and forwarded;
        // idle, active and paused progress are ignored.
        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                uploadEvent("QFQRewardVideoAd", "onDownloadFailed", String.format("%s,%s", fileName, appName));
                listener.onDownloadFailed(AppCompatExceptionConfig.REWARD_CSJ_ONERROR, "应用下载异常");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                // The event text is file name, package name and app name joined by commas, e.g.
                // "a.apk,com.x.y,Name"; the last two come from the cached lookups below.
                uploadEvent("QFQRewardVideoAd", "onDownloadFinished", String.format("%s,%s,%s", fileName, getPackageName(fileName), getAppName(fileName, appName)));
                listener.onDownloadFinished();
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                uploadEvent("QFQRewardVideoAd", "onInstalled", String.format("%s,%s,%s", fileName, getPackageName(fileName), getAppName(fileName, appName)));
                listener.onInstalled();
            }
        });

        // The show call is posted to the host activity's UI thread, so it runs there whichever
        // thread delivered the load callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardVideoAd.showRewardVideoAd(getActivity());
            }
        });

    }

    /**
     * 获取视频填充包名 根据APK路径获取
     */
    private String getPackageName(String downloadFileName) {
        try {
            // The name is resolved once per loader and then returned for any later file name. An
            // empty result is stored as "-", so later calls do not try again. If reading the APK
            // throws, nothing is assigned and the earlier value is returned, which is null on a
            // first call.
            if (AppCompatCommonUtil.isEmptyString(mPackageName)) {
                if (mPackageInfo == null) {
                    // mPackageInfo is shared with getAppName, so whichever method runs first
                    // parses the APK and the other reuses the result; a null result is tried again
                    // on the next call.
                    mPackageInfo = AppCompatCommonUtil.getPackageInfoFromApk(AppCompatConfigManager.getInstance().getContext(), downloadFileName);
                }
                if (mPackageInfo != null) {
                    mPackageName = mPackageInfo.packageName;
                }
                if (AppCompatCommonUtil.isEmptyString(mPackageName)) {
                    mPackageName = "-";
                }
            }
        } catch (Exception e) {
            //获取包名异常后,直接不展示包名
        }
        return mPackageName;
    }

    /**
     * 获取应用名称
     */
    private String getAppName(String downloadFileName, String defaultName) {
        try {
            if (AppCompatCommonUtil.isEmptyString(mAppName)) {
                if (mPackageInfo == null) {
                    mPackageInfo = AppCompatCommonUtil.getPackageInfoFromApk(AppCompatConfigManager.getInstance().getContext(), downloadFileName);
                }
                if (mPackageInfo != null) {
                    // The label comes from the package manager, using the applicationInfo inside
                    // the APK's PackageInfo.
                    mAppName = String.valueOf(AppCompatConfigManager.getInstance().getContext().getPackageManager().getApplicationLabel(mPackageInfo.applicationInfo));
                }
                if (AppCompatCommonUtil.isEmptyString(mAppName)) {
                    // Falls back to the name passed in by the SDK callback when the APK yields no
                    // label; unlike getPackageName, an exception also sets this fallback.
                    mAppName = defaultName;
                }
            }
        } catch (Exception e) {
            //如果出现异常，则默认使用后台推荐的name
            mAppName = defaultName;
        }
        return mAppName;
    }

}
