/*
 * Loads and shows full-screen video ads through the GMMediationAdSdk mediation library, holding
 * them behind an AppCompatAdCacheTrigger keyed by channel, type code 5 and ad id. The public entry
 * points loadFullScreenAd and preloadAd wait for the mediation config to finish loading when
 * needed, then hand this loader and a listener to the trigger. As the trigger's Delegate, the
 * class supplies loadAdAsync, which requests an ad and reports it only once its video is cached,
 * and showAd, which attaches a listener and displays the ad on the activity. Show and click
 * callbacks read eCPM data from the ad to feed the shared reporter, local SQLite tracking and
 * event uploads.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

/**
 * @描述: 全屏广告
 */
public class AppCompatGMFullAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatFullScreenAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<GMFullVideoAd, AppCompatFullScreenAdLoader.FullScreenAdListener> {

    /**
     * One trigger per loader, built in the constructor, so every load and preload on this loader
     * goes through the same trigger instance.
     */
    private AppCompatAdCacheTrigger cacheLoader;

    public AppCompatGMFullAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(adSlot, adInfo, backupChannel, activity,true);
        // The reporter is created with type code 5, the same code given to the cache trigger,
        // cacheVideoCount and checkAdClick below; the show listener later adds platform, code id
        // and eCPM to it.
        this.reporter = AppCompatEventReporter.create(adSlot, 5, getAdInfo());

        // A null ad id becomes an empty string, so the trigger always receives a non-null id.
        this.cacheLoader = new AppCompatAdCacheTrigger<>(this.getAdInfo().getChannel(), 5,
                this.getAdInfo().getAdId() == null ? "" : this.getAdInfo().getAdId());
    }

    @Override
    public void loadFullScreenAd(final FullScreenAdListener listener) {
        // Defaults cacheNext to true, which leaves the trigger's next-ad caching on.
        this.loadFullScreenAd(listener, true);
    }

    @Override
    public void loadFullScreenAd(final FullScreenAdListener listener, boolean cacheNext) {

        // The loading indicator goes up before any config wait, so it stays visible until showAd,
        // onLoadError or a load failure calls hideLoading.
        this.showLoading();

        // When the mediation config has not loaded yet, the request is deferred to a one-shot
        // config callback instead of running now.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    // The callback unregisters itself before doing any work, so a later config
                    // load does not trigger this request a second time.
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    if (!cacheNext) cacheLoader.notCacheNext();
                    cacheLoader.trigger(AppCompatGMFullAdCacheAbleLoader.this, listener);
                }
            });
        } else {
            // notCacheNext is called before trigger on both paths, so it applies to this call.
            if (!cacheNext) {
                this.cacheLoader.notCacheNext();
            }
            cacheLoader.trigger(AppCompatGMFullAdCacheAbleLoader.this, listener);
        }
    }

    @Override
    public void preloadAd(final IAppCompatAdCacheListener listener) {
        // Same config-wait pattern as loadFullScreenAd, but with a cache listener, no loading
        // indicator and no way to turn off next-ad caching.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    cacheLoader.trigger(AppCompatGMFullAdCacheAbleLoader.this, listener);
                }
            });
        } else {
            cacheLoader.trigger(AppCompatGMFullAdCacheAbleLoader.this, listener);
        }
    }

    @Override
    public void showAd(GMFullVideoAd ttFullVideoAd, FullScreenAdListener fullScreenAdListener) {
        // The indicator is cleared first, so it comes down on both the failure path and the show
        // path.
        this.hideLoading();
        // A null ad, or one whose isReady is false, is reported through onLoadError instead of
        // being shown.
        if (ttFullVideoAd == null || !ttFullVideoAd.isReady()) {
            onLoadError(AppCompatExceptionConfig.FULLSCREEN_UNITED_ONERROR, "TTFullVideoAd is not isReady", fullScreenAdListener);
            return;
        }
        // The listener is set before showFullAd so it is already in place when the SDK reports
        // show, click and close for this ad.
        ttFullVideoAd.setFullVideoAdListener(getFullVideoAdListener(ttFullVideoAd, fullScreenAdListener));
        ttFullVideoAd.showFullAd(getActivity());
    }

    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<GMFullVideoAd> callback) {
        // A fresh ad object is built for each request from the current activity and ad id; it
        // reaches the trigger only through callback.success.
        final GMFullVideoAd mTTFullVideoAd = new GMFullVideoAd(getActivity(), this.getAdInfo().getAdId());

        String userId = AppCompatConfigManager.getInstance().getUniqueId();
        // Download type is 0 when the config's pop-confirm value is 0 and 1 for any other value.
        // Orientation is 1 when the slot orientation is 0 and 2 otherwise, so a slot orientation
        // of 3 also gives 2. The user id is the config manager's unique id.
        mTTFullVideoAd.loadAd(
                new GMAdSlotFullVideo.Builder()
                        .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                        .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                        .setUserID(userId)
                        .setDownloadType(AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm()==0?0:1)
                        .setBidNotify(true)
                        .setOrientation(adSlot.getOrientation() != 0 ? 2 : 1)
                        .build(),
                new GMFullVideoAdLoadCallback() {

                    @Override
                    public void onFullVideoLoadFail(AdError adError) {
                        // A failed load also clears the loading indicator. It then passes the SDK
                        // error code, plus a message of the form
                        // onFullVideoLoadFail,<code>,<message>, to the trigger.
                        hideLoading();
                        if (callback != null) {
                            callback.error(adError.code, String.format("onFullVideoLoadFail,%d,%s", adError.code, adError.message));
                        }
                    }

                    // Left empty: success is reported from onFullVideoCached, once the video is
                    // cached, rather than on this first load notice.
                    @Override
                    public void onFullVideoAdLoad() {

                    }

                    @Override
                    public void onFullVideoCached() {
                        if (callback != null) {
                            // Hands the ad id and the cached ad to the trigger; showAd still
                            // checks isReady before display.
                            callback.success(getAdInfo().getAdId(), mTTFullVideoAd);
                        }
                    }

                });
    }

    @Override
    public void onLoadError(int code, String error, FullScreenAdListener fullScreenAdListener) {
        this.uploadEvent("QFQFullScreenVideoAd", "onError", error);
        this.hideLoading();
        if (fullScreenAdListener != null) {
            fullScreenAdListener.onError(AppCompatExceptionConfig.FULLSCREEN_UNITED_ONERROR, error);
        }
    }

    /**
     * Takes down the indicator raised by showLoading through the base holder's showLoadSuccess;
     * does nothing when there is no holder.
     */
    private void hideLoading() {
        if (mHolder != null) {
            mHolder.showLoadSuccess();
        }
    }

    /**
     * Builds a per-show listener. Each callback reads data from the ad instance the listener was
     * created for, and forwards to the caller's listener only when that listener is non-null.
     */
    private GMFullVideoAdListener getFullVideoAdListener(final GMFullVideoAd mTTFullVideoAd, final FullScreenAdListener fullScreenAdListener) {
        return new GMFullVideoAdListener() {
            @Override
            public void onFullVideoAdShow() {
                String requestId = null;
                String platform = null;
                String price = null;
                // The shown ad's eCPM info supplies the platform, request id and price. Without
                // it, all three stay null and the listener receives a null price.
                GMAdEcpmInfo ecpmInfo = mTTFullVideoAd.getShowEcpm();
                if (ecpmInfo != null) {
                    platform = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                    // The reporter gets the platform, network code id and the csj_un ext value
                    // only for a non-empty platform, while the eCPM is set whenever eCPM info
                    // exists.
                    if (!AppCompatCommonUtil.isEmptyString(platform)) {
                        reporter.platform(platform).codeId(ecpmInfo.getAdNetworkRitId()).extValue("csj_un");
                    }
                    requestId = ecpmInfo.getRequestId();
                    price = ecpmInfo.getPreEcpm();
                    reporter.ecpm(price);
                }
                // The raw request id goes through the base helper together with the platform
                // before tracking and upload, so both use the same id.
                requestId = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdShow(requestId, AppCompatAdDatabaseHelper.AD_TYPE_FULLSCREEN, price, platform);
                uploadEvent("QFQFullScreenVideoAd", "onAdShow", "", requestId);
                // Bumps the cached video count for type 5 on every successful show.
                AppCompatAdUtil.cacheVideoCount(5);
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdShow(price);
                }
            }

            @Override
            public void onFullVideoAdShowFail(AdError adError) {
                onLoadError(AppCompatExceptionConfig.FULLSCREEN_UNITED_ONERROR, String.format("onFullVideoAdShowFail,%d,%s", adError.code, adError.message), fullScreenAdListener);
            }

            @Override
            public void onFullVideoAdClick() {
                uploadEvent("QFQFullScreenVideoAd", "onAdVideoBarClick", "");
                //点击统计数据
                String requestId = null;
                String platform = null;
                // Click tracking reads the eCPM info again for the request id and platform but not
                // the price, which trackAdClick does not take.
                GMAdEcpmInfo ecpmInfo = mTTFullVideoAd.getShowEcpm();
                if (ecpmInfo != null) {
                    requestId = ecpmInfo.getRequestId();
                    platform = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                }
                requestId = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdClick(requestId, AppCompatAdDatabaseHelper.AD_TYPE_FULLSCREEN, platform);
                // The click check runs with the platform, which is null when the ad returned no
                // eCPM info.
                AppCompatConfigManager.getInstance().checkAdClick(platform, 5);
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onFullVideoAdClosed() {
                uploadEvent("QFQFullScreenVideoAd", "onAdClose", "");
                // The unit id is read before destroy releases the ad, and is then passed to
                // onAdClose.
                String unitId = mTTFullVideoAd.getAdNetworkRitId();
                mTTFullVideoAd.destroy();
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdClose(unitId);
                }
            }

            @Override
            public void onVideoComplete() {
                uploadEvent("QFQFullScreenVideoAd", "onVideoComplete", "");
            }

            @Override
            public void onVideoError() {
                // A playback error during show is routed through onLoadError, so the caller sees
                // it as onError.
                onLoadError(AppCompatExceptionConfig.FULLSCREEN_UNITED_ONERROR, "video error", fullScreenAdListener);
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
            }

            @Override
            public void onSkippedVideo() {
                uploadEvent("QFQFullScreenVideoAd", "onSkippedVideo", "");
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onSkippedVideo();
                }
            }

        };
    }

}
