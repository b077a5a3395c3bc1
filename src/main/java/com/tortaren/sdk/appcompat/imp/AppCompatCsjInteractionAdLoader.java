/*
 * Loads an interaction (interstitial) express ad from the bytedance open ad SDK and shows it once
 * it has rendered. loadInteractionAd creates the TTAdNative client on first use and creates a
 * reporter. Only render type 1 is accepted; anything else fails through the listener.
 * loadExpressAd requests a slot sized from the screen width, keeps the first returned ad in
 * interactionAd, binds listeners and calls render. The render callback then shows the ad.
 * interactionAd is shared by the load callback, the render and dismiss callbacks and onAdDestroy;
 * all three release it through destroy.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

import java.util.List;

/**
 * 穿山甲插屏广告实现类
 */
public class AppCompatCsjInteractionAdLoader extends AppCompatBaseAdLoader implements AppCompatInteractionAdLoader {

    /**
     * Set only when a non-empty ad list arrives; read by onRenderSuccess, onAdDismiss and
     * onAdDestroy.
     */
    private TTNativeExpressAd interactionAd;
    private TTAdNative ttAdNative;

    public AppCompatCsjInteractionAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
    }

    @Override
    public void loadInteractionAd(ViewGroup container, InteractionAdListener listener) {
        // The client is built once per loader and reused on later calls.
        if (ttAdNative == null) {
            ttAdNative = AppCompatConfigManager.getInstance().getTtAdManager().createAdNative(getActivity());
        }
        reporter = AppCompatEventReporter.create(adSlot, 3, getAdInfo());

        // Render type 1 is the only value that leads to a request; any other type reports
        // INTERACTION_CSJ_RENDER_TYPE_ERROR and makes no network call.
        if (getAdInfo().getRenderType() == 1) {
            loadExpressAd(listener);
        } else {
            listener.onError(AppCompatExceptionConfig.INTERACTION_CSJ_RENDER_TYPE_ERROR, "渲染方式异常");
        }

    }

    /**
     * Nothing happens if no ad has loaded yet.
     */
    @Override
    public void onAdDestroy() {
        if (interactionAd != null) {
            interactionAd.destroy();
        }
    }

    private void loadExpressAd(InteractionAdListener listener) {
        ttAdNative.loadInteractionExpressAd(convertToTTAdSlot(adSlot, getAdInfo().getAdId()), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                uploadEvent("QFQInteractionAd", "onError", message);
                listener.onError(AppCompatExceptionConfig.INTERACTION_CSJ_ONERROR, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list counts as a failed load; only index 0 is kept, matching the
                // ad count of 1 requested in the slot.
                if (ads == null || ads.size() == 0) {
                    listener.onError(AppCompatExceptionConfig.INTERACTION_CSJ_ONERROR, "插屏广告异常");
                    return;
                }
                interactionAd = ads.get(0);
                bindAdListener(interactionAd, listener);
                // render reports back through onRenderSuccess or onRenderFail in bindAdListener,
                // and the ad is shown only from the success branch.
                interactionAd.render();
            }
        });
    }

    private AdSlot convertToTTAdSlot(AppCompatAdSlot adSlot, String codeId) {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true);

        // The express size is in dp. The margin is converted to pixels, and 20 dp is taken off
        // each side of the screen width. If both conversions scale by a density of 3 on a 1080 px
        // screen, that is 1080 - 2 * 60 = 960 px, or 320 dp.
        int screenWidthPixels = AppCompatDisplayUtil.getScreenWidthPixels(getActivity());
        int leftMargin = AppCompatDisplayUtil.dip2px(getActivity(), 20);
        //自动适配
        int adWidth = AppCompatDisplayUtil.px2dip(getActivity(), screenWidthPixels - leftMargin * 2);

        // Type 1 asks for a square, type 2 for a 2:3 tall view, type 3 for a 3:2 wide view. Any
        // other value sets no express size at all.
        if (adSlot.getInteractionType() == 1) {
            builder.setExpressViewAcceptedSize(adWidth, adWidth);//期望模板渲染的view大小，单位dp
        } else if (adSlot.getInteractionType() == 2) {
            // Integer division happens first. For 320 dp this gives 160 * 3 = 480, and 321 dp also
            // gives 480 because the remainder is dropped.
            builder.setExpressViewAcceptedSize(adWidth, adWidth / 2 * 3);//期望模板渲染的view大小，单位dp
        } else if (adSlot.getInteractionType() == 3) {
            // For 320 dp, 320 / 3 = 106, times 2 gives 212 rather than 213.
            builder.setExpressViewAcceptedSize(adWidth, adWidth / 3 * 2);//期望模板渲染的view大小，单位dp
        }

        return builder.build();
    }

    /**
     * Forwards clicks, shows, render failures and dismissal to the listener, and uploads each one
     * except render success and dismiss.
     */
    private void bindAdListener(TTNativeExpressAd ad, InteractionAdListener listener) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                uploadEvent("QFQInteractionAd", "onAdClicked", "");
                listener.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                uploadEvent("QFQInteractionAd", "onAdShow", "");
                listener.onAdShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                uploadEvent("QFQInteractionAd", "onRenderFail", msg);
                // The SDK message goes only into the uploaded event; the listener always gets the
                // same fixed text.
                listener.onError(AppCompatExceptionConfig.INTERACTION_CSJ_ONERROR, "填充成功，展示失败");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Shows through the interactionAd field, which is the same object passed in as ad
                // when called from loadExpressAd.
                interactionAd.showInteractionExpressAd(getActivity());
            }

            @Override
            public void onAdDismiss() {
                // The ad is released before onDismiss is delivered, so the listener must not use
                // it after dismissal.
                if (interactionAd != null) {
                    interactionAd.destroy();
                }
                listener.onDismiss();
            }
        });
        // Download tracking is attached only when the ad's interaction type is 4. Idle, active and
        // paused states are ignored, and the rest are only uploaded, never forwarded.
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
                    // The payload is the file and app names joined by a comma, for example
                    // "game.apk,Game".
                    uploadEvent("QFQInteractionAd", "onDownloadFailed", String.format("%s,%s", fileName, appName));
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    uploadEvent("QFQInteractionAd", "onDownloadFinished", String.format("%s,%s", fileName, appName));
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    uploadEvent("QFQInteractionAd", "onInstalled", String.format("%s,%s", fileName, appName));
                }
            });
        }
    }

}
