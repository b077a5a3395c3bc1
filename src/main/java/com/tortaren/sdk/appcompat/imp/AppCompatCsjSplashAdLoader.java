/*
 * Requests a splash ad from the bytedance open ad SDK and places its view in a caller-supplied
 * container. Every failure is passed to the listener together with getBackupChannel() so the
 * caller can fall back. loadSplashAd first creates a reporter and rejects the call if the SDK
 * manager is missing or the container is not visible. Otherwise it builds a fresh TTAdNative and
 * requests the ad with a 5000 timeout argument. On success the container's children are replaced
 * by the splash view, and download and interaction listeners are attached. These upload events and
 * forward clicks, shows, skips and time-over. isOnShow is kept across calls on the same loader.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

/**
 * 穿山甲开屏广告实现类
 */
public class AppCompatCsjSplashAdLoader extends AppCompatBaseAdLoader implements AppCompatSplashAdLoader {
    /**
     * Never reset, so once onAdShow has been forwarded, a later load on this same loader forwards
     * no further onAdShow.
     */
    private boolean isOnShow = false;

    public AppCompatCsjSplashAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(adSlot, adInfo, backupChannel, activity, false);
    }


    @Override
    public void loadSplashAd(ViewGroup container, SplashAdListener listener) {
        // cacheNext is false here and the three-argument version does not read it.
        loadSplashAd(container, listener, false);
    }

    @Override
    public void loadSplashAd(ViewGroup container, SplashAdListener listener, boolean cacheNext) {
        // The reporter is created before the checks below, so even the early rejections upload an
        // event.
        reporter = AppCompatEventReporter.create(adSlot, 1, getAdInfo());
        if (AppCompatConfigManager.getInstance().getTtAdManager() == null) {
            uploadEvent("QFQSplashAd", "onError", "qfq尚未初始化");
            listener.onError(AppCompatExceptionConfig.SPLASH_CSJ_ONERROR, "启动图异常", getBackupChannel());
            return;
        }

        // Any state other than VISIBLE, whether INVISIBLE or GONE, fails before a request is made.
        if (container.getVisibility() != View.VISIBLE) {
            uploadEvent("QFQSplashAd", "onError", "容器view不可见");
            listener.onError(AppCompatExceptionConfig.SPLASH_CSJ_ONERROR, "启动图容器必须可见", getBackupChannel());
            return;
        }

        // A new client is created on every call.
        TTAdNative ttAdNative = AppCompatConfigManager.getInstance().getTtAdManager().createAdNative(getActivity());
        uploadEvent("QFQSplashAd", "OnAdRequest", "");
        final String adId = getAdInfo().getAdId();
        ttAdNative.loadSplashAd(convertToTTAdSlot(adSlot, adId), new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String message) {
                uploadEvent("QFQSplashAd", "onError", message);
                // This error is posted to the container's message queue and reaches the listener
                // on the UI thread. The timeout and null-ad errors below call the listener
                // directly.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(AppCompatExceptionConfig.SPLASH_CSJ_ONERROR, message, getBackupChannel());
                    }
                });
            }

            // A load that runs past the timeout argument ends here and goes to onError, not
            // onTimeout.
            @Override
            public void onTimeout() {
                uploadEvent("QFQSplashAd", "onError", "csj启动图广告加载超时");
                listener.onError(AppCompatExceptionConfig.SPLASH_CSJ_ONERROR, "csj启动图广告加载超时", getBackupChannel());
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                //广告为空，那么走回退流程
                if (ttSplashAd == null) {
                    uploadEvent("QFQSplashAd", "onError", "广告为空");
                    listener.onError(AppCompatExceptionConfig.SPLASH_CSJ_ONERROR, "启动图异常", getBackupChannel());
                    return;
                }
                // Existing children are removed first so a repeated load does not stack splash
                // views.
                container.removeAllViews();
                View splashView = ttSplashAd.getSplashView();
                container.addView(splashView);
                ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        // Sizes come before names, for example "2048,512,game.apk,Game" for 512 of
                        // 2048 bytes.
                        uploadEvent("QFQSplashAd", "onDownloadPaused", String.format("%d,%d,%s,%s", totalBytes, currBytes, fileName, appName));
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        uploadEvent("QFQSplashAd", "onDownloadFailed", String.format("%d,%d,%s,%s", totalBytes, currBytes, fileName, appName));
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        uploadEvent("QFQSplashAd", "onDownloadFinished", String.format("%s,%s", fileName, appName));
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        uploadEvent("QFQSplashAd", "onInstalled", String.format("%s,%s", fileName, appName));
                    }
                });

                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // The SDK's interaction type is uploaded as its decimal string.
                        uploadEvent("QFQSplashAd", "onAdClicked", type + "");
                        listener.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        uploadEvent("QFQSplashAd", "onAdShow", type + "");
                        //onAdShow只回调一次
                        if (!isOnShow) {
                            listener.onAdShow(null, null);
                            isOnShow = true;
                        }
                        // Statistics are recorded on every show callback, even when the listener
                        // is not notified again.
                        statisticsAction(getAdInfo().getChannel(), 1);
                    }

                    @Override
                    public void onAdSkip() {
                        uploadEvent("QFQSplashAd", "onAdSkip", "");
                        listener.onSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        uploadEvent("QFQSplashAd", "onAdTimeOver", "");
                        // Running out of display time is reported as onTimeout, separate from the
                        // load timeout above.
                        listener.onTimeout();
                    }
                });
            }
        }, 5000);

    }

    /**
     * This slot asks for a single portrait ad, with the image size set to 1080 by 1920 pixels and
     * the express size to the same pixels in dp.
     */
    private AdSlot convertToTTAdSlot(AppCompatAdSlot adSlot, String codeId) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920) //竖版 建议使用1080*1920
                .setExpressViewAcceptedSize(AppCompatDisplayUtil.px2dip(getActivity(), 1080), AppCompatDisplayUtil.px2dip(getActivity(), 1920)) //期望模板渲染的view大小，单位dp
                .setMediaExtra("media_extra")
                .setSupportDeepLink(true)
                .setOrientation(1)
                .setUserID(adSlot.getUserId())
                .build();
    }

    @Override
    public void destroy() {

    }
}
