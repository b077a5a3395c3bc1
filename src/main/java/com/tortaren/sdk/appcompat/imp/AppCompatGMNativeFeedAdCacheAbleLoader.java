/*
 * Loads one native feed ad through the mediation SDK and gives it to the caller, sending both
 * normal loads and preloads through one shared cache trigger. The SDK's config may not be ready
 * yet, so loadConfig, loadAd and preloadAd wait on a one-shot config callback that unregisters
 * itself before it goes on. The loader passes itself to the trigger as its Delegate. loadAdAsync
 * makes the SDK request and reports the first ad or an error through the completion callback,
 * showAd binds event listeners to a loaded ad, and onLoadError reports failures. On each show, the
 * reporter built in the constructor gets the platform, code id and eCPM.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatNativeFeedAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

import java.util.List;

public class AppCompatGMNativeFeedAdCacheAbleLoader extends AppCompatBaseAdLoader
        implements AppCompatNativeFeedAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<GMNativeAd, AppCompatNativeFeedAdLoader.NativeFeedListener> {

    /**
     * Built once per loader, so every loadAd and preloadAd call goes through this same trigger
     * instance. It is a raw type, so its trigger method accepts either listener type.
     */
    private AppCompatAdCacheTrigger cacheLoader;

    public AppCompatGMNativeFeedAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
        // The second argument is 0 here and 1 in the splash loader. The same 0 goes to the cache
        // trigger and to checkAdClick.
        reporter = AppCompatEventReporter.create(adSlot, 0, getAdInfo());
        // A null ad id becomes an empty string, so the trigger is never built with a null id.
        cacheLoader = new AppCompatAdCacheTrigger<>(getAdInfo().getChannel(), 0, getAdInfo().getAdId() == null ?
                "" : getAdInfo().getAdId());
    }

    @Override
    public void loadConfig(NativeFeedConfigListener listener) {
        // With a null listener nothing is registered, so no config callback is left waiting.
        if (null == listener) {
            return;
        }
        // When the config is already loaded, the listener is called synchronously on the caller's
        // thread. Otherwise it runs later from the SDK callback.
        if (GMMediationAdSdk.configLoadSuccess()) {
            listener.loadConfigFinished();
        } else {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    // Unregistering inside the callback keeps this anonymous callback from running
                    // again on a later config load.
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    listener.loadConfigFinished();
                }
            });
        }
    }

    /**
     * Unlike loadConfig, a null listener is not rejected here; it goes to the trigger as it is.
     */
    @Override
    public void loadAd(NativeFeedListener listener) {
        // 后延加载
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    // The qualified outer this is needed because inside the anonymous class a
                    // plain this would be the config callback, not the Delegate.
                    cacheLoader.trigger(AppCompatGMNativeFeedAdCacheAbleLoader.this, listener);
                }
            });
            return;
        }
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        // 后延加载
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    // Same deferral as loadAd, but the trigger gets a cache listener, so a preload
                    // follows the same config-ready rule as a normal load.
                    cacheLoader.trigger(AppCompatGMNativeFeedAdCacheAbleLoader.this, listener);
                }
            });
            return;
        }
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void showAd(GMNativeAd adObject, NativeFeedListener listener) {
        // Nothing is rendered here. The method binds the SDK listeners, and bindListener then
        // passes the ad object straight to the feed listener.
        bindListener(adObject, listener);
    }

    @Override
    public void loadAdAsync(AppCompatAdCacheTrigger.LoadCompletedCallback<GMNativeAd> callback) {
        // A new native ad object is made on every call, so separate trigger loads never share SDK
        // state.
        GMUnifiedNativeAd mTTAdNative = new GMUnifiedNativeAd(getActivity(), getAdInfo().getAdId());
        // Width and height are converted from slot pixels to dip, and download type is 1 unless
        // the adPopConfirm setting is exactly 0. One ad is requested.
        mTTAdNative.loadAd(
                new GMAdSlotNative.Builder()
                        .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                        //用来配置信息流的样式，单图大图、组图样式等
                        .setImageAdSize(
                                AppCompatDisplayUtil.px2dip(getActivity(), adSlot.getAdWidth()),
                                AppCompatDisplayUtil.px2dip(getActivity(), adSlot.getAdHeight())
                        ) //根据广告平台选择的尺寸，传入同比例尺寸
                        .setDownloadType(AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm() == 0 ? 0 : 1)
                        .setAdCount(1)
                        .setBidNotify(true)
                        .setMuted(true)
                        .build(),
                new GMNativeAdLoadCallback() {
                    @Override
                    public void onAdLoaded(List<GMNativeAd> ads) {
                        // Only the first ad is forwarded, matching setAdCount(1). An empty list is
                        // reported as FEED_UNITED_ONNOAD, the same code a load failure uses.
                        if (ads.size() > 0) {
                            if (callback != null) {
                                callback.success(getAdInfo().getAdId(), ads.get(0));
                            }
                        } else {
                            if (callback != null) {
                                callback.error(AppCompatExceptionConfig.FEED_UNITED_ONNOAD, "没广告返回");
                            }
                        }
                    }

                    @Override
                    public void onAdLoadedFail(AdError adError) {
                        // For example, an error with code 20001 and message "no fill" gives
                        // "onAdLoadedFail,20001,no fill".
                        String msg = String.format("onAdLoadedFail,%d,%s", adError.code, adError.message);
                        if (callback != null) {
                            callback.error(AppCompatExceptionConfig.FEED_UNITED_ONNOAD, msg);
                        }
                    }
                });

    }

    @Override
    public void onLoadError(final int errCode, final String errMsg, NativeFeedListener listener) {
        // The event is uploaded before the listener is told, so it is recorded even when the
        // listener is null.
        uploadEvent("QFQFeedAd", "onError", errMsg);
        if (listener != null) {
            listener.onError(errCode, errMsg);
        }
    }

    private void bindListener(final GMNativeAd nativeAd, final NativeFeedListener feedAdListener) {
        nativeAd.setNativeAdListener(new GMNativeAdListener() {
            @Override
            public void onAdClick() {
                uploadEvent("QFQFeedAd", "onAdClicked", "");
                // checkAdClick runs only when eCPM info exists. The feed listener is told of the
                // click either way.
                GMAdEcpmInfo showEcpm = nativeAd.getShowEcpm();
                if (null != showEcpm) {
                    String platFormName = AppCompatCommonUtil.getUnitedPlatform(showEcpm.getAdNetworkPlatformName(),
                            showEcpm.getCustomAdNetworkPlatformName());
                    AppCompatConfigManager.getInstance().checkAdClick(platFormName, 0);
                }
                if (feedAdListener != null) {
                    feedAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow() {
                // These stay null when the SDK has no eCPM info, and in that case getRequestId
                // gets null for both arguments.
                String requestId = null;
                String ecpmLevel = null;
                String platform = null;
                GMAdEcpmInfo showEcpm = nativeAd.getShowEcpm();
                if (null != showEcpm) {
                    platform = AppCompatCommonUtil.getUnitedPlatform(showEcpm.getAdNetworkPlatformName(),
                            showEcpm.getCustomAdNetworkPlatformName());
                    // Platform and code id go to the reporter only when the platform is non-empty.
                    // The eCPM is set whenever the info object exists.
                    if (!AppCompatCommonUtil.isEmptyString(platform)) {
                        //上报平台与ecpm
                        reporter.platform(platform)
                                .codeId(showEcpm.getAdNetworkRitId())
                                .extValue("csj_un");
                    }
                    requestId = showEcpm.getRequestId();
                    ecpmLevel = showEcpm.getPreEcpm();
                    reporter.ecpm(ecpmLevel);
                }
                // The same rid is used for the database record and the uploaded event, so the two
                // can be matched.
                String rid = getRequestId(platform, requestId);
                // 埋点
                AppCompatSqliteManager.getInstance().trackAdShow(rid, AppCompatAdDatabaseHelper.AD_TYPE_FEED, ecpmLevel, platform);
                uploadEvent("QFQFeedAd", "onAdShow", "", rid);
            }

        });
        // This fires right after the listener is bound, before the SDK's own onAdShow, and hands
        // the ad to the caller to render.
        if (feedAdListener != null) {
            feedAdListener.onAdShow(nativeAd);
        }

    }
}
