/*
 * Loads and shows interstitial full ads through the GMMediationAdSdk mediation library, caching
 * them with an AppCompatAdCacheTrigger keyed by channel, type code 3 and ad id. loadInteractionAd
 * and preloadAd wait for the mediation config when it has not loaded yet, then pass this loader
 * and a listener to the trigger. As the trigger's Delegate, loadAdAsync requests an ad with the
 * fixed slot from convertToTTAdSlot and reports it only if it is ready after caching. showAd
 * attaches a listener and displays the ad on the activity. Show and click callbacks read eCPM data
 * to update the shared reporter, SQLite tracking and event uploads.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

public class AppCompatGMInteractionAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatInteractionAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<GMInterstitialFullAd, AppCompatInteractionAdLoader.InteractionAdListener> {
    /**
     * Created once in the constructor, so every load and preload on this loader shares the same
     * trigger instance.
     */
    private AppCompatAdCacheTrigger cacheLoader;

    public AppCompatGMInteractionAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity,false);
        // Type code 3 here matches the code given to the cache trigger and to checkAdClick on a
        // click.
        this.reporter = AppCompatEventReporter.create(adSlot, 3, getAdInfo());

        // A null ad id is replaced by an empty string before it reaches the trigger.
        this.cacheLoader = new AppCompatAdCacheTrigger<>(this.getAdInfo().getChannel(), 3,
                this.getAdInfo().getAdId() == null ? "" : this.getAdInfo().getAdId());
    }

    @Override
    public void loadInteractionAd(ViewGroup adTarget, final InteractionAdListener listener) {
        // Unlike the full-screen loader, no loading indicator is shown. If the config is not
        // ready, the trigger call waits in a one-shot callback.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    // Unregistering first keeps this callback from firing a second trigger on a
                    // later config load.
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    cacheLoader.trigger(AppCompatGMInteractionAdCacheAbleLoader.this, listener);
                }
            });
        } else {
            cacheLoader.trigger(AppCompatGMInteractionAdCacheAbleLoader.this, listener);
        }
    }

    @Override
    public void preloadAd(final IAppCompatAdCacheListener listener) {
        // Same deferral as loadInteractionAd, with a cache listener in place of the interaction
        // listener.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    cacheLoader.trigger(AppCompatGMInteractionAdCacheAbleLoader.this, listener);
                }
            });
        } else {
            cacheLoader.trigger(AppCompatGMInteractionAdCacheAbleLoader.this, listener);
        }
    }

    @Override
    public void showAd(GMInterstitialFullAd ad, InteractionAdListener interactionAdListener) {
        // Null or not-ready ads go to onLoadError and are never shown.
        if (ad == null || !ad.isReady()) {
            onLoadError(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, "TTInterstitialAd is not isReady", interactionAdListener);
            return;
        }
        // The listener is set before showAd so the show, click and close callbacks for this ad
        // reach it.
        ad.setAdInterstitialFullListener(getInterstitialListener(ad, interactionAdListener));
        // 调用显示视频插屏广告
        ad.showAd(getActivity());
    }

    @Override
    public void onAdDestroy() {
    }

    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<GMInterstitialFullAd> callback) {
        // Fails at once with an error callback when there is no activity, because the ad object is
        // constructed from it.
        if (getActivity() == null) {
            if (callback != null) {
                callback.error(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, "activity is null");
            }
            return;
        }
        // A new ad object is built for each request; it reaches the trigger only through
        // callback.success.
        final GMInterstitialFullAd mInterstitialAd = new GMInterstitialFullAd(getActivity(), this.getAdInfo().getAdId());
        mInterstitialAd.loadAd(convertToTTAdSlot(), new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                // Load failures are reported under INTERACTION_CSJUNITE_ONERROR, with the SDK code
                // and message carried only in the text, as in
                // onInterstitialLoadFail,<code>,<message>.
                if (callback != null) {
                    callback.error(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, String.format("onInterstitialLoadFail,%d,%s", adError.code, adError.message));
                }
            }

            // Left empty; the result is decided in onInterstitialFullCached.
            @Override
            public void onInterstitialFullAdLoad() {

            }

            @Override
            public void onInterstitialFullCached() {
                // Even after caching, the ad must pass isReady to count as a success. Otherwise
                // the trigger receives a not-ready error.
                if (mInterstitialAd.isReady()) {
                    if (callback != null) {
                        callback.success(getAdInfo().getAdId(), mInterstitialAd);
                    }
                } else {
                    if (callback != null) {
                        callback.error(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, "QFQInteractionAd Not Ready Error");
                    }
                }
            }
        });
    }

    @Override
    public void onLoadError(int code, String message, InteractionAdListener listener) {
        this.uploadEvent("QFQInteractionAd", "onError", message);
        if (listener != null) {
            listener.onError(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, message);
        }
    }

    /**
     * Builds the slot with fixed values: a 600 by 600 image size, volume 0.5 and orientation 1,
     * plus bid notify and the config manager's unique id as the user id.
     */
    private GMAdSlotInterstitialFull convertToTTAdSlot() {
        GMAdSlotInterstitialFull.Builder builder = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(0.5f)
                .setOrientation(1)
                .setBidNotify(true)
                .setUserID(AppCompatConfigManager.getInstance().getUniqueId());
        // Download type is 0 only when pop-confirm is 0; any other value, for example 2, gives 1.
        builder.setDownloadType(AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm()==0?0:1);
        return builder.build();
    }

    private GMInterstitialFullAdListener getInterstitialListener(final GMInterstitialFullAd ttInterstitialAd, final InteractionAdListener interactionAdListener) {
        return new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                String requestId = null;
                String platform = null;
                String price = null;
                // Platform, request id and price come from the shown ad's eCPM info and stay null
                // when it is missing.
                GMAdEcpmInfo ecpmInfo = ttInterstitialAd.getShowEcpm();
                if (ecpmInfo != null) {
                    platform = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                    // Platform, network code id and csj_un go to the reporter only for a non-empty
                    // platform; the eCPM is set whenever the info exists.
                    if (!AppCompatCommonUtil.isEmptyString(platform)) {
                        reporter.platform(platform).codeId(ecpmInfo.getAdNetworkRitId()).extValue("csj_un");
                    }
                    requestId = ecpmInfo.getRequestId();
                    price = ecpmInfo.getPreEcpm();
                    reporter.ecpm(price);
                }
                // The request id goes through the base helper with the platform, so SQLite
                // tracking and the upload use the same value.
                requestId = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdShow(requestId, AppCompatAdDatabaseHelper.AD_TYPE_INTERACTION, price, platform);
                uploadEvent("QFQInteractionAd", "onAdShow", "", requestId);
                if (interactionAdListener != null) {
                    // Unlike the full-screen loader, onAdShow takes no price here and no cached
                    // video count is updated.
                    interactionAdListener.onAdShow();
                }
            }

            @Override
            public void onInterstitialFullShowFail(AdError adError) {
                onLoadError(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, String.format("onInterstitialShowFail,%d,%s", adError.code, adError.message), interactionAdListener);
            }

            @Override
            public void onInterstitialFullClick() {
                uploadEvent("QFQInteractionAd", "onAdClicked", "");
                //点击统计数据
                String requestId = null;
                String platform = null;
                // The click path reads the eCPM info again for the request id and platform; price
                // is not passed to click tracking.
                GMAdEcpmInfo ecpmInfo = ttInterstitialAd.getShowEcpm();
                if (ecpmInfo != null) {
                    requestId = ecpmInfo.getRequestId();
                    platform = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                }
                requestId = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdClick(requestId, AppCompatAdDatabaseHelper.AD_TYPE_INTERACTION, platform);
                // The click check uses type code 3 and a platform that is null when there is no
                // eCPM info.
                AppCompatConfigManager.getInstance().checkAdClick(platform, 3);
                if (interactionAdListener != null) {
                    interactionAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onInterstitialFullClosed() {
                // The ad is destroyed on close before onDismiss is called, and no close event is
                // uploaded here.
                if (ttInterstitialAd != null) {
                    ttInterstitialAd.destroy();
                }
                if (interactionAdListener != null) {
                    interactionAdListener.onDismiss();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
                // Video errors during show reach the caller through onLoadError as onError.
                onLoadError(AppCompatExceptionConfig.INTERACTION_CSJUNITE_ONERROR, "onVideoError", interactionAdListener);
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
            }

            @Override
            public void onSkippedVideo() {
            }

        };
    }

}
