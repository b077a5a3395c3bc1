/*
 * Loads native express feed ads through the mediation SDK and renders them into a container, with
 * loading passed through an AppCompatAdCacheTrigger. Both loadFeedAd and preloadAd wait until the
 * mediation config has loaded, then call trigger with this loader as its delegate. As delegate,
 * loadAdAsync fetches one ad, showAd binds the show, click and render listener and renders the ad,
 * and onLoadError reports failures. A successful render puts the express view into mContainer, the
 * container from the latest loadFeedAd call. Each show and click is stored through
 * AppCompatSqliteManager and uploaded with a shared action id.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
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

public class AppCompatGMFeedAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatFeedAdLoader, AppCompatAdCacheAbleLoader,
        AppCompatAdCacheTrigger.Delegate<GMNativeAd, AppCompatFeedAdLoader.FeedAdListener> {

    private ViewGroup mContainer;
    private AppCompatAdCacheTrigger cacheLoader;

    public AppCompatGMFeedAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
        reporter = AppCompatEventReporter.create(adSlot, 0, getAdInfo());
        // The trigger is built from the channel, type code 0 and the ad id, and a null ad id is
        // passed as an empty string.
        cacheLoader = new AppCompatAdCacheTrigger<>(getAdInfo().getChannel(), 0,
                getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void loadFeedAd(final ViewGroup vg, FeedAdListener listener) {
        // The two-argument form always asks for the next ad to be cached.
        loadFeedAd(vg, listener, true);
    }

    @Override
    public void loadFeedAd(final ViewGroup vg, final FeedAdListener listener, final boolean cacheNext) {
        // The container is stored before any wait for the config, so the most recent call sets
        // where a later successful render is placed.
        mContainer = vg;
        // Each registered callback removes itself on its first configLoad, so the trigger runs
        // once per registration.
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    if (!cacheNext) {
                        cacheLoader.notCacheNext();
                    }
                    cacheLoader.trigger(AppCompatGMFeedAdCacheAbleLoader.this, listener);
                }
            });
        } else {
            // notCacheNext runs always before trigger, here and once the config has loaded.
            if (!cacheNext) {
                cacheLoader.notCacheNext();
            }
            cacheLoader.trigger(AppCompatGMFeedAdCacheAbleLoader.this, listener);
        }
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    // Preloading passes the cache listener, not a feed listener, to trigger, and
                    // it neither sets nor reads the container.
                    cacheLoader.trigger(AppCompatGMFeedAdCacheAbleLoader.this, listener);
                }
            });
        } else {
            cacheLoader.trigger(AppCompatGMFeedAdCacheAbleLoader.this, listener);
        }
    }

    @Override
    public void showAd(GMNativeAd ad, FeedAdListener listener) {
        // The listener is bound before render, so the render success or failure callbacks fired by
        // render reach it.
        bindListener(ad, listener);
        ad.render();
    }

    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<GMNativeAd> callback) {
        // Each call creates a new GMUnifiedNativeAd for the configured ad id.
        final GMUnifiedNativeAd mTTAdNative = new GMUnifiedNativeAd(getActivity(), getAdInfo().getAdId());

        GMAdSlotNative nativeSlot = new GMAdSlotNative.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setImageAdSize(AppCompatDisplayUtil.px2dip(getActivity(), adSlot.getAdWidth()), 0)
                .setDownloadType(
                        AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm() != 0 ? 1 : 0
                )
                //bidNotify设置为true，可以收到bidding相关的回调。
                //如果媒体不需要使用bidding相关功能或者不使用bidding相关回调，可将此参数设置为false
                .setAdCount(1)
                .setBidNotify(true)
                .build();

        mTTAdNative.loadAd(nativeSlot, new GMNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<GMNativeAd> list) {
                // Only the first ad is passed on, which matches the ad count of 1; an empty list
                // is reported as "no ad returned".
                if (list.size() > 0) {
                    // With a null callback, both the loaded ad and any error are dropped.
                    if (callback != null) {
                        callback.success(getAdInfo().getAdId(), list.get(0));
                    }
                } else {
                    if (callback != null) {
                        callback.error(AppCompatExceptionConfig.FEED_UNITED_ONNOAD, "没广告返回");
                    }
                }
            }

            @Override
            public void onAdLoadedFail(AdError adError) {
                // For example, code 3 with message "timeout" gives "onAdLoadedFail,3,timeout".
                String errorMessage = String.format("onAdLoadedFail,%d,%s", adError.code, adError.message);
                if (callback != null) {
                    callback.error(AppCompatExceptionConfig.FEED_UNITED_ONNOAD, errorMessage);
                }
            }
        });
    }

    @Override
    public void onLoadError(int errorCode, String message, FeedAdListener listener) {
        // The error event is uploaded even when there is no listener to notify.
        uploadEvent("QFQFeedAd", "onError", message);
        if (listener != null) {
            listener.onError(errorCode, message);
        }
    }

    private void bindListener(final GMNativeAd nativeAd, final FeedAdListener listener) {
        nativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
            @Override
            public void onAdShow() {
                String requestId = null;
                String mediaId = null;
                String preEcpm = null;
                // The show ecpm info names the network that served, and it supplies the request
                // id, platform id and pre-ecpm used below.
                GMAdEcpmInfo ecpmInfo = nativeAd.getShowEcpm();
                if (ecpmInfo != null) {
                    requestId = ecpmInfo.getRequestId();
                    mediaId = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                    if (!AppCompatCommonUtil.isEmptyString(mediaId)) {
                        reporter.platform(mediaId).codeId(ecpmInfo.getAdNetworkRitId()).extValue("csj_un");
                    }
                    preEcpm = ecpmInfo.getPreEcpm();
                    reporter.ecpm(preEcpm);
                }

                // The action id comes from the platform id and request id, either of which may be
                // null, and the same id goes to the database record and the show event.
                String actionId = getRequestId(mediaId, requestId);
                // The show is recorded as a feed ad together with its pre-ecpm and platform id.
                AppCompatSqliteManager.getInstance().trackAdShow(actionId, AppCompatAdDatabaseHelper.AD_TYPE_FEED, preEcpm, mediaId);

                uploadEvent("QFQFeedAd", "onAdShow", "", actionId);
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdClick() {
                String requestId = null;
                String mediaId = null;
                GMAdEcpmInfo ecpmInfo = nativeAd.getShowEcpm();
                if (ecpmInfo != null) {
                    requestId = ecpmInfo.getRequestId();
                    mediaId = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                }
                String actionId = getRequestId(mediaId, requestId);

                AppCompatSqliteManager.getInstance().trackAdClick(actionId, AppCompatAdDatabaseHelper.AD_TYPE_FEED, mediaId);

                // Unlike the show event, the click event is uploaded without the action id.
                uploadEvent("QFQFeedAd", "onAdClicked", "");
                // checkAdClick runs with type 0 even when the platform id is null because there
                // was no ecpm info.
                AppCompatConfigManager.getInstance().checkAdClick(mediaId, 0);
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // For example, code 2 with message "bad" becomes "onRenderFail,2,bad", reported
                // through onLoadError with the feed load error code.
                String errorMessage = String.format("onRenderFail,%d,%s", code, msg);
                onLoadError(AppCompatExceptionConfig.FEED_UNITED_ONNOAD, errorMessage, listener);
            }

            /**
             * 模板渲染成功
             */
            @Override
            public void onRenderSuccess(float width, float height) {
                // The container is cleared only when an express view exists, so a render without
                // one leaves any earlier ad in place.
                if (nativeAd != null && nativeAd.getExpressView() != null) {
                    mContainer.removeAllViews();
                    mContainer.addView(nativeAd.getExpressView());
                }
            }
        });
        // The dislike callback is set only when the ad supports dislike and an activity is
        // present, and choosing a reason empties the container.
        if (nativeAd.hasDislike()) {
            Activity activity = getActivity();
            if (activity != null) {
                nativeAd.setDislikeCallback(activity, new GMDislikeCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int i, String s) {
                        if (mContainer != null) {
                            mContainer.removeAllViews();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onRefuse() {
                    }
                });
            }
        }
    }

    @Override
    public void onAdDestroy() {
    }
}
