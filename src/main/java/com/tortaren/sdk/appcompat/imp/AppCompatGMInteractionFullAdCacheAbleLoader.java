/*
 * Loads and shows a full-screen interstitial through the GM mediation SDK, acting as the delegate
 * that an AppCompatAdCacheTrigger is given for both direct loads and cache preloads.
 * loadInteractionFullAd and preloadAd wait for the mediation config to finish loading if needed,
 * then hand this loader and a listener to the trigger. loadAdAsync fetches a GMInterstitialFullAd
 * and reports it through the trigger's callback, and showAd attaches a listener built by
 * getInterstitialListener before showing it. That listener reports shows and clicks to the event
 * reporter, the local SQLite tracker and the caller, and sends every show or video failure through
 * onLoadError, which also hides the loading overlay.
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
import com.tortaren.sdk.appcompat.AppCompatInteractionFullAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

/**
 * Pangle interactive full screen ad loading class
 */
public class AppCompatGMInteractionFullAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatInteractionFullAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<GMInterstitialFullAd, AppCompatInteractionFullAdLoader.InteractionFullAdListener> {

    /**
     * Created once per loader from the channel, the ad id and the same value 7 given to the
     * reporter, so all loads and preloads for this slot go through one trigger.
     */
    private AppCompatAdCacheTrigger cacheLoader;

    public AppCompatGMInteractionFullAdCacheAbleLoader(AppCompatAdSlot appCompatAdSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(appCompatAdSlot, adInfo, backupChannel, activity, true);
        reporter = AppCompatEventReporter.create(appCompatAdSlot, 7, getAdInfo());
        // A null ad id is passed to the trigger as an empty string, so the trigger never receives
        // null.
        cacheLoader = new AppCompatAdCacheTrigger<GMInterstitialFullAd, InteractionFullAdListener>(getAdInfo().getChannel(), 7, getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void loadInteractionFullAd(ViewGroup viewGroup, InteractionFullAdListener interactionAdListener) {
        // The overlay goes up before any config wait, so it stays visible while the SDK config is
        // still loading; onLoadError or the show callback hides it.
        showLoading();
        // When the config is not ready, a one-shot callback is registered. It unregisters itself
        // before triggering, so a later config reload does not start a second load for the same
        // call.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    cacheLoader.trigger(AppCompatGMInteractionFullAdCacheAbleLoader.this, interactionAdListener);
                }
            });
        } else {
            cacheLoader.trigger(AppCompatGMInteractionFullAdCacheAbleLoader.this, interactionAdListener);
        }
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener cacheInterface) {
        // Same config wait as loadInteractionFullAd, but the cache listener goes to the trigger
        // instead of a show listener and no overlay is shown.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    cacheLoader.trigger(AppCompatGMInteractionFullAdCacheAbleLoader.this, cacheInterface);
                }
            });
        } else {
            cacheLoader.trigger(AppCompatGMInteractionFullAdCacheAbleLoader.this, cacheInterface);
        }
    }

    @Override
    public void showAd(GMInterstitialFullAd interactionAd, InteractionFullAdListener interactionAdListener) {
        // A missing or not-ready ad is reported through onLoadError, which also hides the overlay,
        // and nothing is shown.
        if (interactionAd == null ||  !interactionAd.isReady()) {
            onLoadError(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR, "TTInterstitialAd is not isReady", interactionAdListener);
            return;
        }
        // The listener must be attached before showAd so the show, click and close callbacks of
        // this display reach the caller.
        interactionAd.setAdInterstitialFullListener(getInterstitialListener(interactionAd, interactionAdListener));
        interactionAd.showAd(getActivity());
    }

    @Override
    public void onAdDestroy() {

    }

    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<GMInterstitialFullAd> callback) {
        // The GM ad object is built from the activity, so with no activity the callback gets an
        // error and no request is made.
        if (getActivity() == null) {
            if (callback != null) {
                callback.error(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR, "activity is null");
            }
            return;
        }

        final GMInterstitialFullAd mInterstitialAd = new GMInterstitialFullAd(getActivity(), getAdInfo().getAdId());
        mInterstitialAd.loadAd(convertToTTAdSlot(), new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullLoadFail(AdError adError) {
                // Turns the SDK error into one message, for example code 40000 with message "no
                // fill" becomes "onInterstitialLoadFail,40000,no fill".
                if (callback != null) {
                    callback.error(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR,
                            String.format("onInterstitialLoadFail,%d,%s", adError.code, adError.message));
                }
            }

            @Override
            public void onInterstitialFullCached() {
                // Success is reported from the cached callback, not the load callback, and only
                // when the ad reports ready. A cached but not ready ad becomes an error instead.
                if (mInterstitialAd.isReady()) {
                    if (callback != null){
                        callback.success(getAdInfo().getAdId(), mInterstitialAd);
                    }
                } else {
                    if (callback != null){
                        callback.error(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR, "QFQInteractionAd Not Ready Error");
                    }
                }
            }

            @Override
            public void onInterstitialFullAdLoad() {

            }
        });
    }

    @Override
    public void onLoadError(int code, String message, InteractionFullAdListener adListener) {
        hideLoading();
        uploadEvent("QFQInteractionFullAd",
                "onError",
                message);
        if (adListener != null) {
            adListener.onError(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR, message,
                    getAdInfo().getChannel(), getBackupChannel());
        }
    }

    private GMAdSlotInterstitialFull convertToTTAdSlot() {
        // Builds the request slot: 600×600 image size, half volume, orientation 1, bid
        // notification on, and the unique id from the config manager as user id.
        GMAdSlotInterstitialFull.Builder builder = new GMAdSlotInterstitialFull.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setImageAdSize(600, 600)
                .setVolume(.5f)
                .setOrientation(1)
                .setBidNotify(true)
                .setUserID(AppCompatConfigManager.getInstance().getUniqueId());
        // The download type is 0 only when adPopConfirm is 0. Any other value, for example 2,
        // gives 1.
        builder.setDownloadType(AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm() == 0 ? 0 : 1);
        return builder.build();
    }

    private void hideLoading() {
        // mHolder can be null, so the overlay is only dismissed when a holder exists.
        if (mHolder != null) {
            mHolder.showLoadSuccess();
        }
    }

    private GMInterstitialFullAdListener getInterstitialListener(final GMInterstitialFullAd ttInterstitialAd, final InteractionFullAdListener interactionAdListener) {
        return new GMInterstitialFullAdListener() {
            @Override
            public void onInterstitialFullShow() {
                hideLoading();
                String adNetworkPlatformId = null;
                String requestId = null;
                String preEcpm = null;
                // Show data comes from the ECPM info of the displayed ad. When it is null, the
                // platform id, request id and ECPM all stay null and are passed on as null.
                GMAdEcpmInfo ecpmInfo = ttInterstitialAd.getShowEcpm();
                if (ecpmInfo != null) {
                    adNetworkPlatformId = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                    // Platform, code id and extValue are set on the reporter only when a platform
                    // id could be resolved. The ECPM is set whenever ECPM info exists.
                    if (!AppCompatCommonUtil.isEmptyString(adNetworkPlatformId)) {
                        reporter
                                .platform(adNetworkPlatformId)
                                .codeId(ecpmInfo.getAdNetworkRitId())
                                .extValue("csj_un");
                    }
                    requestId = ecpmInfo.getRequestId();
                    preEcpm = ecpmInfo.getPreEcpm();
                    reporter.ecpm(preEcpm);
                }

                // The same key built from platform and request id is written to the SQLite show
                // record and attached to the uploaded show event, so the two can be matched.
                String adKey = getRequestId(adNetworkPlatformId, requestId);
                AppCompatSqliteManager.getInstance().trackAdShow(adKey, AppCompatAdDatabaseHelper.AD_TYPE_INTERACTION_FULL, preEcpm,
                        adNetworkPlatformId);

                uploadEvent(
                        "QFQInteractionFullAd",
                        "onAdShow",
                        "",
                        adKey);
                if (interactionAdListener != null) {
                    interactionAdListener.onAdShow();
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onInterstitialFullShowFail(AdError adError) {
                // A show failure is handled like a load error: the overlay is hidden, an error
                // event is uploaded and the listener's onError is called.
                String errorMsg = String.format("onInterstitialFullShowFail,%d,%s", adError.code,
                        adError.message);
                onLoadError(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR,
                        errorMsg,
                        interactionAdListener);
            }

            @Override
            public void onInterstitialFullClick() {
                // The click event is uploaded before the ad key is resolved, so it carries no key.
                // Only the SQLite click record and the click check get the platform details.
                uploadEvent(
                        "QFQInteractionFullAd",
                        "onAdClicked",
                        "");
                String adNetworkPlatformId = null;
                String requestId = null;
                GMAdEcpmInfo ecpmInfo = ttInterstitialAd.getShowEcpm();
                if (ecpmInfo != null) {
                    requestId = ecpmInfo.getRequestId();
                    adNetworkPlatformId = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                }

                String adKey = getRequestId(adNetworkPlatformId, requestId);
                AppCompatSqliteManager.getInstance().trackAdClick(adKey, AppCompatAdDatabaseHelper.AD_TYPE_INTERACTION_FULL,
                        adNetworkPlatformId);
                // The click check receives the resolved platform id, which may be null, and the
                // same value 7 used for the reporter and the trigger.
                AppCompatConfigManager.getInstance().checkAdClick(adNetworkPlatformId,
                        7);
                if (interactionAdListener != null) {
                    interactionAdListener.onAdClicked();
                }
            }

            @Override
            public void onInterstitialFullClosed() {
                // The ad is destroyed on close before the caller is told, so the same
                // GMInterstitialFullAd cannot be shown again afterwards.
                if (ttInterstitialAd != null) {
                    ttInterstitialAd.destroy();
                }
                if (interactionAdListener != null) {
                    interactionAdListener.onDismiss();
                }
            }

            @Override
            public void onVideoError() {
                // A playback error goes through the same path as a show failure and ends with the
                // listener's onError.
                onLoadError(AppCompatExceptionConfig.INTER_FULL_CSJUNITE_ONERROR, "onVideoError", interactionAdListener);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }
        };
    }
}
