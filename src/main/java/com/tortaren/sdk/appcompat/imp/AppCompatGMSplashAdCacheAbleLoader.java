/*
 * Requests a splash ad through the mediation SDK and shows it in a caller-supplied container as
 * soon as it loads. loadSplashAd first checks that the container is visible and sizes the slot
 * from the ad slot or the screen. Unless forced waterfall is configured, it also attaches fallback
 * request info built from a channel ad id and a configured bottom code, and fails early if either
 * is empty. On load success, showAd binds click, show, skip and dismiss listeners and displays the
 * ad only when both the container and its window are visible. The mContainer and splashAd fields
 * link load, show and destroy, so loadSplashAd must run before showAd, and each error path ends in
 * onLoadError.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatThreadUtils;

public class AppCompatGMSplashAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatSplashAdLoader {

    private ViewGroup mContainer;
    private GMSplashAd splashAd;
    /**
     * Passed to the slot's setTimeOut. When the SDK reports a timeout, onAdLoadTimeout sends the
     * message "timeout" to onLoadError.
     */
    private static final int AD_TIME_OUT = 10000;
    /**
     * Never reset, so after the first show, a later load on the same instance no longer calls the
     * listener's onAdShow.
     */
    private boolean isOnShow = false;


    public AppCompatGMSplashAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(adSlot, adInfo, backupChannel, activity, false);
        reporter = AppCompatEventReporter.create(adSlot, 1, getAdInfo());
    }

    @Override
    public void loadSplashAd(ViewGroup container, SplashAdListener listener) {
        // Delegates with cacheNext set to true.
        loadSplashAd(container, listener, true);
    }

    @Override
    public void loadSplashAd(ViewGroup container, SplashAdListener listener, boolean cacheNext) {
        uploadEvent("QFQSplashAd", "OnAdRequest", "");
        // Stored before the visibility check because showAd later reads mContainer rather than
        // taking a container argument.
        mContainer = container;

        // Only the view's own visibility is checked here. Window visibility is checked again just
        // before showing.
        if (mContainer.getVisibility() != View.VISIBLE) {
            onLoadError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, "启动图容器必须可见", listener);
            return;
        }

        // Each load replaces the stored ad, so destroy only releases the most recent one.
        this.splashAd = new GMSplashAd(getActivity(), getAdInfo().getAdId());

        // A zero dimension falls back to the screen size in pixels. For example, adWidth 0 on a
        // 1080-pixel-wide screen gives 1080. Nonzero values pass through unchanged, with no dip
        // conversion as in the feed loader.
        int width = (adSlot.getAdWidth() == 0) ? AppCompatDisplayUtil.getScreenWidthPixels(getActivity()) : adSlot.getAdWidth();
        int height = (adSlot.getAdHeight() == 0) ? AppCompatDisplayUtil.getScreenHeightPixels(getActivity()) : adSlot.getAdHeight();

        GMAdSlotSplash adSlotSplash = new GMAdSlotSplash.Builder()
                .setImageAdSize(width, height)
                .setMuted(false)
                .setVolume(1.0f)
                .setTimeOut(AD_TIME_OUT)
                .setSplashButtonType(1)
                .setDownloadType(AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm() != 0 ? 1 : 0)
                .setBidNotify(true)
                .setExtraObject("loaderId", String.valueOf(splashAd.hashCode()))
                .build();

        // Left null when waterfall is forced, which loads the ad with no fallback info.
        PangleNetworkRequestInfo pangleNetworkRequestInfo = null;
        if (!isForceWaterfall()) {
            String id = AppCompatAdUtil.getChannelAdId("csj");
            String splashBottomCode = null;
            // The bottom code is read only when the config object exists and its code is
            // non-empty. Otherwise it stays null and fails the check below.
            if (AppCompatConfigManager.getInstance().getAdConfig().getCsj_unEnable() != null && !AppCompatCommonUtil.isEmptyString(AppCompatConfigManager.getInstance().getAdConfig().getCsj_unEnable().getSplashBottomCode())) {
                splashBottomCode = AppCompatConfigManager.getInstance().getAdConfig().getCsj_unEnable().getSplashBottomCode();
            }

            // Both the channel ad id and the bottom code are required. If either is missing, the
            // load aborts before any SDK request is made.
            if (AppCompatCommonUtil.isEmptyString(id) || AppCompatCommonUtil.isEmptyString(splashBottomCode)) {
                onLoadError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, "兜底广告位为空", listener);
                return;
            }

            pangleNetworkRequestInfo = new PangleNetworkRequestInfo(id, splashBottomCode);
        }

        // 创建开屏广告请求回调监听
        splashAd.loadAd(adSlotSplash, pangleNetworkRequestInfo, new GMSplashAdLoadCallback() {
            @Override
            public void onSplashAdLoadFail(final AdError adError) {
                // Only the failure path is posted to the UI thread. Success and timeout run on
                // whatever thread the SDK uses for the callback.
                AppCompatThreadUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = String.format("onSplashAdLoadFail,%d,%s", adError.code, adError.message);
                        onLoadError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, msg, listener);
                    }
                });
            }

            @Override
            public void onSplashAdLoadSuccess() {
                // On success the ad is shown at once, using the listener from this load call.
                showAd(splashAd, listener);
            }

            @Override
            public void onAdLoadTimeout() {
                onLoadError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, "timeout", listener);
            }

        });

    }

    public void showAd(GMSplashAd ttSplashAd, SplashAdListener splashAdListener) {
        // 设置广告事件监听
        ttSplashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void onAdClicked() {
                String platform = null;
                String requestId = null;
                // Click tracking uses a rid built the same way as in onAdShow, and checkAdClick
                // gets type 1 here where the feed loader passes 0.
                GMAdEcpmInfo showEcpm = ttSplashAd.getShowEcpm();
                if (null != showEcpm) {
                    requestId = showEcpm.getRequestId();
                    platform = AppCompatCommonUtil.getUnitedPlatform(showEcpm.getAdNetworkPlatformName(),
                            showEcpm.getCustomAdNetworkPlatformName());
                }
                String rid = getRequestId(platform, requestId);
                AppCompatSqliteManager.getInstance().trackAdClick(rid, AppCompatAdDatabaseHelper.AD_TYPE_SPLASH, platform);
                uploadEvent("QFQSplashAd", "onAdClicked", "");
                AppCompatConfigManager.getInstance().checkAdClick(platform, 1);
                if (splashAdListener != null) {
                    splashAdListener.onAdClicked();
                }
            }

            @Override
            public void onAdShow() {
                String platform = null;
                String requestId = null;
                String codeId = null;
                String price = null;
                GMAdEcpmInfo showEcpm = ttSplashAd.getShowEcpm();
                if (null != showEcpm) {
                    platform = AppCompatCommonUtil.getUnitedPlatform(showEcpm.getAdNetworkPlatformName(),
                            showEcpm.getCustomAdNetworkPlatformName());
                    // The code id is taken even when the platform is empty, so the listener still
                    // receives it.
                    codeId = showEcpm.getAdNetworkRitId();
                    if (!AppCompatCommonUtil.isEmptyString(platform)) {
                        //上报平台与ecpm
                        reporter.platform(platform)
                                .codeId(codeId)
                                .extValue("csj_un");
                    }
                    requestId = showEcpm.getRequestId();
                    price = showEcpm.getPreEcpm();
                    reporter.ecpm(price);
                }
                String rid = getRequestId(platform, requestId);
                // Database tracking and the upload run on every SDK show callback. Only the
                // listener notification below is limited to once.
                AppCompatSqliteManager.getInstance().trackAdShow(rid, AppCompatAdDatabaseHelper.AD_TYPE_SPLASH, price, platform);
                uploadEvent("QFQSplashAd", "onAdShow", "", rid);
                // 只回调一次展示
                if (splashAdListener != null && !isOnShow) {
                    splashAdListener.onAdShow(codeId, price);
                    isOnShow = true;
                }

            }

            @Override
            public void onAdShowFail(AdError adError) {
                String msg = String.format("onAdShowFail,%d,%s", adError.code, adError.message);
                // Show failures reuse onLoadError, so the listener gets the same error code and
                // backup channel as load failures.
                onLoadError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, msg, splashAdListener);
            }

            @Override
            public void onAdSkip() {
                uploadEvent("QFQSplashAd", "onAdSkip", "");
                if (splashAdListener != null) {
                    splashAdListener.onSkip();
                }
            }

            @Override
            public void onAdDismiss() {
                // A dismiss is uploaded as "onAdTimeOver" and reaches the listener as onTimeout,
                // not as a separate dismiss event.
                uploadEvent("QFQSplashAd", "onAdTimeOver", "");
                if (splashAdListener != null) {
                    splashAdListener.onTimeout();
                }
            }

        });

        //展示开屏广告
        if (mContainer.getWindowVisibility() != View.VISIBLE || mContainer.getVisibility() != View.VISIBLE) {
            // Showing needs both the window and the view to be visible. Either one hidden turns a
            // loaded ad into an error.
            onLoadError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, "sdk检测容器不可见", splashAdListener);
        } else {
            ttSplashAd.showAd(mContainer);
        }
    }

    public void onLoadError(final int errCode, final String errMsg, SplashAdListener listener) {
        // The upload happens before the listener check, so the error is recorded even with no
        // listener.
        uploadEvent("QFQSplashAd", "onError", errMsg);
        if (listener != null) {
            // The error code sent is always SPLASH_UNITED_ONNOAD, and the backup channel from the
            // constructor is passed along with it.
            listener.onError(AppCompatExceptionConfig.SPLASH_UNITED_ONNOAD, errMsg, getBackupChannel());
        }
    }

    /**
     * 是否强制走瀑布流,强制走瀑布流时加载不带兜底信息的广告参数
     */
    private boolean isForceWaterfall() {
        // Only a value of 1 forces waterfall. Any other value, including 0, makes the fallback
        // info required.
        return AppCompatConfigManager.getInstance().getAdConfig()
                .getIsForceWaterfall() == 1 ? true : false;
    }

    /**
     * 主动销毁
     */
    @Override
    public void destroy() {
        // Before the first loadSplashAd call splashAd is null, so destroy does nothing.
        if (splashAd != null) {
            splashAd.destroy();
        }
    }


}
