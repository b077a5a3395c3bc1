/*
 * Loads one express-rendered banner through the openadsdk TTAdNative API and places it in the
 * caller's container. loadBannerAd checks the SDK manager held by AppCompatConfigManager, creates
 * the native client once and resets the reporter. It continues only when the ad info's render type
 * is 1, and loadExpressAd then requests an ad built by convertToTTAdSlot. When the ad arrives,
 * bindAdListener wires the show, click and render callbacks, dislike handling and, for interaction
 * type 4, download events, and only after that is render() called. Failures at each stage reach
 * the listener's onError, and onAdDestroy releases the banner currently held.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tortaren.sdk.appcompat.AppCompatBannerAdLoader;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

import java.util.List;

public class AppCompatCsjBannerAdLoader extends AppCompatBaseAdLoader implements AppCompatBannerAdLoader {

    /**
     * Created on the first successful check in loadBannerAd and reused by later loads.
     */
    private TTAdNative ttAdNative;
    /**
     * The banner currently shown. It is destroyed when a later load replaces it or when
     * onAdDestroy is called.
     */
    private TTNativeExpressAd bannerAd;

    /**
     * Passes showLoading false, so no loading overlay is created for banners.
     */
    public AppCompatCsjBannerAdLoader(AppCompatAdSlot mAdSlot, AppCompatAdInfo mAdInfo, Activity activity) {
        super(mAdSlot, mAdInfo, activity, false);
    }

    @Override
    public void loadBannerAd(final ViewGroup container, final BannerAdListener listener) {
        // This check comes before the reporter is created, so this error path uploads no event.
        if (AppCompatConfigManager.getInstance().getTtAdManager() == null) {
            listener.onError(AppCompatExceptionConfig.BANNER_CSJ_ONERROR, "banner\u5e7f\u544a\u5f02\u5e38");
            return;
        }
        if (ttAdNative == null) {
            ttAdNative = AppCompatConfigManager.getInstance().getTtAdManager().createAdNative(getActivity());
        }
        // Recreated on every call, so events from this load carry the current slot and ad info.
        reporter = AppCompatEventReporter.create(adSlot, 2, getAdInfo());
        // 1 = express render
        if (getAdInfo().getRenderType() == 1) {
            loadExpressAd(container, listener);
        } else {
            // An unsupported render type is reported only to the listener; no event is uploaded.
            listener.onError(AppCompatExceptionConfig.BANNER_CSJ_RENDER_TYPE_ERROR, "\u6e32\u67d3\u65b9\u5f0f\u5f02\u5e38");
        }
    }

    @Override
    public void onAdDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    private void loadExpressAd(final ViewGroup container, final BannerAdListener listener) {
        ttAdNative.loadBannerExpressAd(convertToTTAdSlot(adSlot, getAdInfo().getAdId()), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK's numeric code is dropped; the listener receives the fixed
                // BANNER_CSJ_ONERROR with the SDK's message.
                uploadEvent("QFQBannerAd", "onError", message);
                listener.onError(AppCompatExceptionConfig.BANNER_CSJ_ONERROR, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> nativeExpressAdList) {
                // An empty result counts as an error, but unlike onError above it uploads no
                // event.
                if (nativeExpressAdList == null || nativeExpressAdList.size() == 0) {
                    listener.onError(AppCompatExceptionConfig.BANNER_CSJ_ONERROR, "banner\u5e7f\u544a\u5f02\u5e38");
                    return;
                }
                // The request asks for one ad via setAdCount(1), and only the first entry is used.
                // A banner from an earlier load is destroyed before it is replaced.
                if (bannerAd != null) {
                    bannerAd.destroy();
                }
                bannerAd = nativeExpressAdList.get(0);

                // Listeners are attached before render() so that the render success or failure
                // callback is caught.
                bindAdListener(bannerAd, container, listener);

                // The outcome of rendering arrives through onRenderSuccess or onRenderFail in
                // bindAdListener, not as a return value.
                bannerAd.render();
            }
        });
    }

    //将AppCompatAdSlot转为穿山甲广告的AdSlot
    private com.bytedance.sdk.openadsdk.AdSlot convertToTTAdSlot(AppCompatAdSlot adSlot, String adId) {

        com.bytedance.sdk.openadsdk.AdSlot.Builder builder = new com.bytedance.sdk.openadsdk.AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setSupportDeepLink(true);

        // When reached through loadBannerAd this test always passes, since other render types stop
        // earlier.
        if (getAdInfo().getRenderType() == 1) {
            // Width and height are converted from pixels to dip.
            builder.setExpressViewAcceptedSize(AppCompatDisplayUtil.px2dip(getActivity(), adSlot.getAdWidth()), AppCompatDisplayUtil.px2dip(getActivity(), adSlot.getAdHeight()));
        }

        return builder.build();
    }

    private void bindAdListener(TTNativeExpressAd ad, final ViewGroup container, final BannerAdListener listener) {

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                uploadEvent("QFQBannerAd", "onAdClicked", "");
                listener.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                // The show statistic is recorded after the listener is told, and only the type 2
                // is passed on.
                uploadEvent("QFQBannerAd", "onAdShow", "");
                listener.onAdShow();
                statisticsAction(getAdInfo().getChannel(), 2);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // The SDK's message goes into the uploaded event, while the listener gets only the
                // fixed code and text.
                uploadEvent("QFQBannerAd", "onRenderFail", msg);
                listener.onError(AppCompatExceptionConfig.BANNER_CSJ_ONERROR, "banner\u5e7f\u544a\u5f02\u5e38");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first leaves the container holding only the rendered banner view, even
                // after a reload.
                container.removeAllViews();
                container.addView(view);
            }
        });
        //dislike设置
        bindDislike(getActivity(), ad, container, listener);
        // 4 = download-type ad
        if (ad.getInteractionType() == 4) {

            ad.setDownloadListener(new TTAppDownloadListener() {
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
                    // The event value joins the two names with a comma; for example "a.apk" and
                    // "Demo" give "a.apk,Demo".
                    uploadEvent("QFQBannerAd", "onDownloadFailed", String.format("%s,%s", fileName, appName));
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    uploadEvent("QFQBannerAd", "onDownloadFinished", String.format("%s,%s", fileName, appName));
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    uploadEvent("QFQBannerAd", "onInstalled", String.format("%s,%s", fileName, appName));
                }
            });


        }
    }

    //设置不喜欢回调
    private void bindDislike(Activity activity, TTNativeExpressAd ad, final ViewGroup container, final BannerAdListener listener) {
        // With no live activity the dislike callback is never set, so the close option has no
        // effect on the container.
        if (activity == null) {
            return;
        }
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason empties the container whether or not a listener was
                // supplied.
                container.removeAllViews();
                if (listener != null) {
                    listener.onDislikeClose();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });
    }
}
