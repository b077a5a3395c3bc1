/*
 * Loads a full-screen video ad through the bytedance open ad SDK and shows it on the caller's
 * activity, forwarding its events to a FullScreenAdListener. loadFullScreenAd first takes a ready
 * ad from the AppCompatCsjRewardAdPreloadUtil singleton. Only if none is there does it show the
 * loading state and ask that utility to load one. Both paths store the ad in fullScreenVideoAd and
 * end in showAd, so that field must be set before showAd runs. showAd attaches an interaction
 * listener that uploads each event and relays it, then shows the ad on the UI thread. After the ad
 * closes, another load goes to the same utility with no listener.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatCsjFullScreenAdLoadListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCsjRewardAdPreloadUtil;

/**
 * 穿山甲全屏广告实现类
 */
public class AppCompatCsjFullAdLoader extends AppCompatBaseAdLoader implements AppCompatFullScreenAdLoader {

    /**
     * Holds either the preloaded ad or the one delivered by the load callback; showAd and its
     * Runnable read it, so a null here at show time would throw.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    public AppCompatCsjFullAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, true);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener) {
        // Without the SDK manager nothing can be loaded, so the listener fails at once; this exit
        // happens before a reporter exists and uploads no event.
        if (AppCompatConfigManager.getInstance().getTtAdManager() == null) {
            listener.onError(AppCompatExceptionConfig.FULLSCREEN_CSJ_ONERROR, "全屏广告异常");
            return;
        }
        // The reporter is created before either branch below, since both can lead to uploadEvent
        // calls from callbacks.
        reporter = AppCompatEventReporter.create(adSlot, 5, getAdInfo());

        // A preloaded ad is shown straight away and skips the loading state entirely; the 5 passed
        // here and to loadAd and statisticsAction is the same code throughout this class.
        fullScreenVideoAd = AppCompatCsjRewardAdPreloadUtil.getInstance().getFullScreenVideoAd(getAdInfo());
        if (fullScreenVideoAd != null) {
            showAd(listener);
        } else {
            //loadding展示
            showLoading();
            AppCompatCsjRewardAdPreloadUtil.getInstance().loadAd(adSlot, getAdInfo(), 5, new IAppCompatCsjFullScreenAdLoadListener() {
                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    fullScreenVideoAd = ad;
                    showAd(listener);
                }

                @Override
                public void onFullScreenVideoAdLoadOnError(int code, String message) {
                    // mHolder may be null, so every path that ends the loading state checks it
                    // first; this error path ends it too, so a failed load does not leave loading
                    // on screen.
                    if (mHolder != null) {
                        mHolder.showLoadSuccess();
                    }
                    uploadEvent("QFQFullScreenVideoAd", "onError", message);
                    listener.onError(AppCompatExceptionConfig.FULLSCREEN_CSJ_ONERROR, message);
                }
            });
        }
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener, boolean cacheNext) {
        // cacheNext is not read; the follow-up load after onAdClose happens whichever value is
        // passed.
        loadFullScreenAd(listener);
    }

    /**
     * The interaction listener is set before showFullScreenVideoAd is posted, so the first
     * onAdShow is not missed.
     */
    private void showAd(FullScreenAdListener listener) {
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                uploadEvent("QFQFullScreenVideoAd", "onAdShow", "");
                // The listener receives null in place of any ad detail on show and on close.
                listener.onAdShow(null);
                if (mHolder != null) {
                    mHolder.showLoadSuccess();
                }
                statisticsAction(getAdInfo().getChannel(), 5);
            }

            @Override
            public void onAdVideoBarClick() {
                uploadEvent("QFQFullScreenVideoAd", "onAdVideoBarClick", "");
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                if (mHolder != null) {
                    mHolder.showLoadSuccess();
                }
                // The loading state is ended before the close event is uploaded and forwarded,
                // then the cache is refilled.
                uploadEvent("QFQFullScreenVideoAd", "onAdClose", "");
                listener.onAdClose(null);
                //关闭以后立马加载一个
                AppCompatCsjRewardAdPreloadUtil.getInstance().loadAd(adSlot, getAdInfo(), 5, null);
            }

            @Override
            public void onVideoComplete() {
                uploadEvent("QFQFullScreenVideoAd", "onVideoComplete", "");
            }

            @Override
            public void onSkippedVideo() {
                if (mHolder != null) {
                    mHolder.showLoadSuccess();
                }
                uploadEvent("QFQFullScreenVideoAd", "onSkippedVideo", "");
                listener.onSkippedVideo();
            }
        });

        // Posting to the activity's UI thread lets showAd be called from either the direct cached
        // path or the load callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fullScreenVideoAd.showFullScreenVideoAd(getActivity());
            }
        });
    }

    private AdSlot convertToTTAdSlot(AppCompatAdSlot adSlot, String codeId) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920) //竖版 建议使用1080*1920
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setNativeAdType(8)
                .setOrientation(1)
                .setUserID(adSlot.getUserId())
                .build();
    }
}
