/*
 * Loads and shows a rewarded video through the GM mediation SDK, sending both user loads and
 * background preloads through an AppCompatAdCacheTrigger. The public entry points wait for the
 * mediation config if it has not loaded yet, then pass this object to the trigger as its Delegate.
 * loadAdAsync builds and fetches a GMRewardAd, and showAd plays it. Three pieces of state are
 * shared across these steps: the loading indicator in mHolder, the reporter that the show
 * callbacks fill in, and the injector that showAd may create and the ad listener callbacks then
 * use.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatAdInjector;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

import java.util.HashMap;
import java.util.Map;

public class AppCompatGMVideoAdCacheAbleLoader extends AppCompatBaseAdLoader
        implements AppCompatVideoAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<GMRewardAd, AppCompatVideoAdLoader.VideoAdListener> {

    /**
     * Built once per loader from the ad channel and the ad id. A null id is replaced with an empty
     * string. Every load and preload goes through this trigger.
     */
    private AppCompatAdCacheTrigger cacheLoader;
    /**
     * Assigned only in showAd, and only when the template's reward-video tips flag is "1". It is
     * never reset to null, so once created it keeps receiving callbacks on later shows. The
     * listener callbacks use it only when it is non-null.
     */
    private AppCompatAdInjector injector;

    public AppCompatGMVideoAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(adSlot, adInfo, backupChannel, activity, true);
        // The reporter and the trigger are both created with the same type value, 4.
        // cacheVideoCount also uses 4 when a show happens.
        reporter = AppCompatEventReporter.create(adSlot, 4, getAdInfo());
        cacheLoader = new AppCompatAdCacheTrigger(getAdInfo().getChannel(), 4, getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void loadVideoAd(VideoAdListener listener) {
        // Defaults cacheNext to true, which means notCacheNext is not called on the trigger.
        loadVideoAd(listener, true);
    }

    @Override
    public void loadVideoAd(VideoAdListener listener, boolean cacheNext) {
        // The loading indicator is shown before any config wait, so it stays visible while that
        // wait is pending. It is cleared by a load failure, by onLoadError, or when showAd starts.
        showLoading();
        if (!GMMediationAdSdk.configLoadSuccess()) {
            // wait for the mediation config before loading
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    // The callback unregisters itself the first time it fires, so a later config
                    // event cannot start a second load for this request. The listener and
                    // cacheNext captured from the call are used unchanged.
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    if (!cacheNext) cacheLoader.notCacheNext();
                    cacheLoader.trigger(AppCompatGMVideoAdCacheAbleLoader.this, listener);
                }
            });
            return;
        }

        // notCacheNext must run before trigger so that this request's opt-out is already set when
        // the trigger acts.
        if (!cacheNext) cacheLoader.notCacheNext();
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        // Uses the same config wait as loadVideoAd, but shows no loading indicator and never calls
        // notCacheNext.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    cacheLoader.trigger(AppCompatGMVideoAdCacheAbleLoader.this, listener);
                }
            });
            return;
        }
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void loadAdAsync(AppCompatAdCacheTrigger.LoadCompletedCallback callback) {
        // Each call creates a new GMRewardAd. It is passed to callback.success only from
        // onRewardVideoCached, so the trigger never receives an ad that has merely loaded.
        final GMRewardAd mttRewardAd = new GMRewardAd(getActivity(), getAdInfo().getAdId());

        final String uniqueID = AppCompatConfigManager.getInstance().getUniqueId();

        // Custom data sent with the request: four fixed network keys, each with an integer value
        // written as a string.
        Map<String, String> customMap = new HashMap<>();
        customMap.put("pangle", Integer.toString(15));
        customMap.put("gdt", Integer.toString(8));
        customMap.put("ks", Integer.toString(28));
        customMap.put("baidu", Integer.toString(22));

        // The video starts muted at volume 0. Slot orientation 0 maps to 1 and any other value
        // maps to 2. Download type is 1 when the ad config's pop-confirm value is non-zero and 0
        // otherwise. getAdConfig() is used here without the null check that showAd performs.
        GMAdSlotRewardVideo rewardSlot = new GMAdSlotRewardVideo.Builder().setMuted(true).setVolume(0)
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setCustomData(customMap)//自定义数据
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setUserID(uniqueID)//用户id
                .setUseSurfaceView(false) //不使用SurfaceView播放视频广告
                .setOrientation(adSlot.getOrientation() == 0 ? 1 : 2)
                .setDownloadType(AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm() != 0 ? 1 : 0)
                .setBidNotify(true)
                .build();
        mttRewardAd.loadAd(rewardSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoLoadFail(AdError adError) { //加载视频失败
                // The indicator is hidden here directly. For example, code 2 with message
                // "timeout" becomes "onRewardVideoLoadFail,2,timeout", and the callback receives
                // that text together with code 2.
                hideLoading();
                if (callback != null) {
                    String message = String.format("onRewardVideoLoadFail,%d,%s", adError.code, adError.message);
                    callback.error(adError.code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad() {

            }

            @Override
            public void onRewardVideoCached() { //视频缓存成功
                if (callback != null) {
                    callback.success(getAdInfo().getAdId(), mttRewardAd);
                }
            }
        });
    }

    @Override
    public void onLoadError(int code, String message, VideoAdListener listener) {
        uploadEvent("QFQRewardVideoAd", "onError", message);
        hideLoading();
        if (listener != null) {
            listener.onError(AppCompatExceptionConfig.REWARD_UNITED_ERROR, message, getAdInfo().getChannel(), getBackupChannel());
        }
    }

    private void hideLoading() {
        // mHolder may be null, so it is checked first. showLoadSuccess is the call used to dismiss
        // the indicator on both the success and the failure paths.
        if (mHolder != null) {
            mHolder.showLoadSuccess();
        }
    }

    @Override
    public void showAd(GMRewardAd ad, VideoAdListener listener) {
        hideLoading();
        // The ad config and its template are null-checked in turn before the tips flag is read.
        // When the flag is "1", the injector's onAdPreShow runs on the activity before the ad
        // starts.
        if (AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getTemplate() != null &&
                "1".equals(AppCompatConfigManager.getInstance().getAdConfig().getTemplate().getShowRewardVideoTips())) {
            injector = new AppCompatAdInjector();
            injector.onAdPreShow(getActivity());
        }
        // A null or not-ready ad is not shown; it is reported through onLoadError with a fixed
        // message. When the ad is ready, the listener is attached before showRewardAd so that it
        // is in place for every show callback.
        if (ad != null && ad.isReady()) {
            ad.setRewardAdListener(getRewardedAdListener(ad, listener));
            ad.showRewardAd(getActivity());
        } else {
            onLoadError(AppCompatExceptionConfig.REWARD_UNITED_ERROR, "TTRewardAd is not isReady", listener);
        }
    }

    private GMRewardedAdListener getRewardedAdListener(final GMRewardAd mttRewardAd, final VideoAdListener listener) {
        // Each show gets a new listener bound to that ad and the caller's listener. It logs events
        // with uploadEvent, records shows and clicks in the SQLite tracker, and forwards events to
        // the VideoAdListener and, when present, to the injector.
        return new GMRewardedAdListener() {
            @Override
            public void onRewardedAdShow() {
                String requestId = null;
                String ecpm = null;
                String platform = null;
                // getShowEcpm may return null. In that case platform, request id and ecpm stay
                // null and are passed on as null to getRequestId, trackAdShow and onAdShow. The
                // reporter receives platform, code id and the "csj_un" tag only when the platform
                // is non-empty, but it receives the ecpm whenever the info exists.
                GMAdEcpmInfo showEcpm = mttRewardAd.getShowEcpm();
                if (showEcpm != null) {
                    platform = AppCompatCommonUtil.getUnitedPlatform(
                            showEcpm.getAdNetworkPlatformName(), showEcpm.getCustomAdNetworkPlatformName());
                    if (!AppCompatCommonUtil.isEmptyString(platform)) {
                        reporter.platform(platform)
                                .codeId(showEcpm.getAdNetworkRitId())
                                .extValue("csj_un");
                    }
                    requestId = showEcpm.getRequestId();
                    ecpm = showEcpm.getPreEcpm();
                    reporter.ecpm(ecpm);
                }
                final String requestsId = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdShow(requestsId, AppCompatAdDatabaseHelper.AD_TYPE_VIDEO, ecpm, platform);
                uploadEvent("QFQRewardVideoAd", "onAdShow", "", requestsId);
                // Called once for each show.
                AppCompatAdUtil.cacheVideoCount(4);
                if (listener != null) {
                    listener.onAdShow(ecpm);
                }
                if (injector != null) {
                    injector.onAdShow();
                }
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {
                String message = String.format("onRewardedAdShowFail,%d,%s", adError.code, adError.message);
                onLoadError(AppCompatExceptionConfig.REWARD_UNITED_ERROR, message, listener);
                if (injector != null) {
                    injector.onAdError();
                }
            }

            @Override
            public void onRewardClick() {
                uploadEvent("QFQRewardVideoAd", "onAdVideoBarClick", "");
                String requestId = null;
                String platform = null;
                // Clicks use the same ecpm lookup as shows but leave the reporter unchanged.
                // checkAdClick may receive a null platform.
                GMAdEcpmInfo showEcpm = mttRewardAd.getShowEcpm();
                if (showEcpm != null) {
                    requestId = showEcpm.getRequestId();
                    platform = AppCompatCommonUtil.getUnitedPlatform(
                            showEcpm.getAdNetworkPlatformName(), showEcpm.getCustomAdNetworkPlatformName());
                }
                final String requestsId = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdClick(requestsId, AppCompatAdDatabaseHelper.AD_TYPE_VIDEO, platform);
                AppCompatConfigManager.getInstance().checkAdClick(platform, 4);
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onVideoComplete() {
                uploadEvent("QFQRewardVideoAd", "onVideoComplete", "");
            }

            @Override
            public void onVideoError() {
                // Playback errors are routed through onLoadError, so the listener sees them as
                // onError with REWARD_UNITED_ERROR, and the injector is told via onAdError.
                onLoadError(AppCompatExceptionConfig.REWARD_UNITED_ERROR, "video error", listener);
                if (injector != null) {
                    injector.onAdError();
                }
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                uploadEvent("QFQRewardVideoAd", "onRewardVerify", "Verify");
                if (listener != null) listener.onRewardVerify();
            }

            @Override
            public void onRewardedAdClosed() {
                uploadEvent("QFQRewardVideoAd", "onAdClose", "");
                // The network rit id is read before destroy so that it can still be passed to
                // onAdClose. After close, this GMRewardAd instance has been destroyed.
                String unitId = "";
                if (mttRewardAd != null) {
                    unitId = mttRewardAd.getAdNetworkRitId();
                    mttRewardAd.destroy();
                }
                if (listener != null) {
                    listener.onAdClose(unitId);
                }
                if (injector != null) {
                    injector.onAdClose();
                }
            }

            @Override
            public void onSkippedVideo() {
                uploadEvent("QFQRewardVideoAd", "onSkippedVideo", "");
                if (listener != null) {
                    listener.onSkippedVideo();
                }
                if (injector != null) {
                    injector.onAdSkip();
                }
            }
        };
    }


}
