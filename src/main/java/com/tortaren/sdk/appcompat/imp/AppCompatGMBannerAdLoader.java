/*
 * Loads a banner through the mediation SDK and places its view into a container the caller
 * supplies. The public loadBannerAd stores the container, then waits for the mediation config
 * before the private loadBannerAd builds and loads the banner. The banner's own listener reports
 * shows and clicks, with platform and ecpm details, to the event reporter. The load callback swaps
 * the banner view into the stored container, or reports a render failure. Both callbacks read the
 * shared mTTBannerViewAd field, so they act on whichever banner is current when they fire.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.tortaren.sdk.appcompat.AppCompatBannerAdLoader;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

public class AppCompatGMBannerAdLoader extends AppCompatBaseAdLoader implements AppCompatBannerAdLoader {

    /**
     * Replaced on each load, and read by the show and click callbacks to fetch ecpm info for the
     * banner being shown.
     */
    private GMBannerAd mTTBannerViewAd;
    /**
     * Set by the public loadBannerAd before loading begins, and filled by onAdLoaded only when it
     * is non-null.
     */
    private ViewGroup mContainer;

    public AppCompatGMBannerAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
        // Type code 2 matches the value this loader passes to checkAdClick when a banner is
        // clicked.
        reporter = AppCompatEventReporter.create(adSlot, 2, getAdInfo());
    }

    /**
     * The banner is built only once the mediation config has loaded. If it is not ready yet,
     * loading is deferred to the config callback, which unregisters itself on first delivery.
     */
    private void loadAdWithCallback(final BannerAdListener listener) {
        if (GMMediationAdSdk.configLoadSuccess()) {
            loadBannerAd(listener);
        } else {
            //设置配置加载的监听
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    // Unregistering before loading stops any later config delivery from starting a
                    // second load through this callback.
                    GMMediationAdSdk.unregisterConfigCallback(this);
                    loadBannerAd(listener);
                }
            });
        }
    }

    private void loadBannerAd(final BannerAdListener listener) {
        // A banner from an earlier load is destroyed before it is replaced.
        if (mTTBannerViewAd != null) {
            mTTBannerViewAd.destroy();
        }
        mTTBannerViewAd = new GMBannerAd(getActivity(), getAdInfo().getAdId());
        GMAdSlotBanner adSlot = new GMAdSlotBanner.Builder()
                .setBannerSize(6)
                .setImageAdSize(600, 90)
                //bidNotify设置为true，可以收到bidding相关的回调。
                //如果媒体不需要使用bidding相关功能或者不使用bidding相关回调，可将此参数设置为false
                .setBidNotify(true)
                //刷新间隔
                .setRefreshTime(30)
                .setAllowShowCloseBtn(true)
                .build();

        mTTBannerViewAd.setAdBannerListener(new GMBannerAdListener() {
            @Override
            public void onAdClicked() {
                // The click event is uploaded before the ecpm lookup, so it is sent even when no
                // ecpm info is available.
                uploadEvent("QFQBannerAd", "onAdClicked", "");

                GMAdEcpmInfo ecpmInfo = mTTBannerViewAd.getShowEcpm();
                if (ecpmInfo != null) {
                    // The network name and custom network name of the banner that served are
                    // mapped to one united platform id for the click check.
                    String mediaId = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                    AppCompatConfigManager.getInstance().checkAdClick(mediaId, 2);
                }

                listener.onAdClicked();
            }

            @Override
            public void onAdShow() {
                // Both stay null when there is no ecpm info, so the show event is then uploaded
                // with a null request id.
                String mediaId = null;
                String requestId = null;
                GMAdEcpmInfo ecpmInfo = mTTBannerViewAd.getShowEcpm();
                if (ecpmInfo != null) {
                    mediaId = AppCompatCommonUtil.getUnitedPlatform(ecpmInfo.getAdNetworkPlatformName(), ecpmInfo.getCustomAdNetworkPlatformName());
                    if (!AppCompatCommonUtil.isEmptyString(mediaId)) {
                        // The reporter takes platform, code id and extra value only for a
                        // non-empty platform id, while the ecpm is recorded whenever ecpm info
                        // exists.
                        reporter.platform(mediaId).codeId(ecpmInfo.getAdNetworkRitId()).extValue("csj_un");
                    }
                    requestId = ecpmInfo.getRequestId();
                    reporter.ecpm(ecpmInfo.getPreEcpm());
                }
                uploadEvent("QFQBannerAd", "onAdShow", "", requestId);

                listener.onAdShow();
            }

            @Override
            public void onAdShowFail(AdError adError) {
                // A show failure is uploaded under the onRenderFail event name with the SDK
                // message, and the listener gets the united error code, not the one used for load
                // failures.
                uploadEvent("QFQBannerAd", "onRenderFail", adError.message);
                listener.onError(AppCompatExceptionConfig.BANNER_CSJUNITE_ONERROR, "banner广告异常");
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        mTTBannerViewAd.loadAd(adSlot, new GMBannerAdLoadCallback() {
            @Override
            public void onAdLoaded() {
                // Success needs both a stored container and a non-null banner view; a missing
                // container or view falls through to the same failure as a failed load.
                if (mContainer != null) {
                    // Clearing first leaves only the new banner view in the container.
                    mContainer.removeAllViews();

                    View expressView = mTTBannerViewAd.getBannerView();
                    if (expressView != null) {
                        mContainer.addView(expressView);
                        return;
                    }
                }
                uploadEvent("QFQBannerAd", "onRenderFail", "banner广告异常");
                listener.onError(AppCompatExceptionConfig.BANNER_CSJ_ONERROR, "banner广告异常");
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                uploadEvent("QFQBannerAd", "onRenderFail", "banner广告异常");
                listener.onError(AppCompatExceptionConfig.BANNER_CSJ_ONERROR, "banner广告异常");
            }
        });
    }

    @Override
    public void loadBannerAd(ViewGroup parentView, BannerAdListener listener) {
        // Without an ad manager the call fails at once, and it neither stores the container nor
        // starts a load.
        if (AppCompatConfigManager.getInstance().getTtAdManager() == null) {
            listener.onError(AppCompatExceptionConfig.BANNER_CSJUNITE_ONERROR, "banner广告异常");
            return;
        }
        //请求广告，对请求回调的广告作渲染处理
        mContainer = parentView;
        loadAdWithCallback(listener);
    }

    @Override
    public void onAdDestroy() {
        if (mTTBannerViewAd != null) {
            mTTBannerViewAd.destroy();
        }
    }
}
