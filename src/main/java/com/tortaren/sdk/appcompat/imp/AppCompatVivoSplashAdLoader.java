/*
 * Loads a vivo splash ad into a container view and turns the vivo listener callbacks into the
 * SDK's SplashAdListener calls. The constructor builds the ad parameters once, so every load on
 * this loader reuses the same portrait settings and ad id. loadSplashAd checks the container,
 * creates a new UnifiedVivoSplashAd and starts loading it, and destroy releases the last ad
 * created.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class AppCompatVivoSplashAdLoader extends AppCompatBaseAdLoader implements AppCompatSplashAdLoader {

    private UnifiedVivoSplashAd splashAd;

    public AppCompatVivoSplashAdLoader(AppCompatAdSlot slot, AppCompatAdInfo config, String backupChannel, Activity act) {
        super(slot, config, backupChannel, act, false);
        this.reporter = AppCompatEventReporter.create(slot, 1, getAdInfo());
        // initPortraitParams reads getAdInfo and getActivity, so it is called after super.
        initPortraitParams();

    }

    private void initPortraitParams() {
        String posId = getAdInfo().getAdId();
        AdParams.Builder builder = new AdParams.Builder(posId);
        // The builder sets a fetch timeout of 5000, the app name and version name taken from the
        // activity, back URL info for the vivo SDK, and the splash orientation.
        this.adParams = builder
                .setFetchTimeout(5000)
                .setAppTitle(AppCompatCommonUtil.getAppName(getActivity()))
                .setAppDesc(AppCompatCommonUtil.appVersionName(getActivity()))
                .setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com?i=12", "vivo_splash_btn"))
                .setSplashOrientation(1)
                .build();
    }

    /**
     * This is built in the constructor and shared by every load.
     */
    private AdParams adParams;

    @Override
    public void loadSplashAd(final ViewGroup container, final SplashAdListener listener) {
        // This delegates with cacheNext set to false.
        loadSplashAd(container, listener, false);
    }

    @Override
    public void loadSplashAd(final ViewGroup container, final SplashAdListener listener, boolean cacheNext) {

        // A null container fails with code 2100 and no event upload. An invisible container first
        // uploads an onError event, then fails with the same code.
        if (container == null) {
            listener.onError(2100, "启动图异常", getBackupChannel());
            return;
        }

        if (container.getVisibility() != View.VISIBLE) {
            uploadEvent("QFQSplashAd", "onError", "容器view不可见");
            listener.onError(2100, "启动图容器必须可见", getBackupChannel());
            return;
        }

        // Each call replaces splashAd, so destroy and the price read in onAdShow act on the latest
        // ad.
        splashAd = new UnifiedVivoSplashAd(getActivity(), new UnifiedVivoSplashAdListener() {
            @Override
            public void onAdReady(View view) {

                // The ready view replaces whatever the container held.
                container.removeAllViews();
                container.addView(view);
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                listener.onError(vivoAdError.getCode(), vivoAdError.getMsg(), getBackupChannel());
            }

            @Override
            public void onAdShow() {
                // The ad id and the ad's price are reported, the price as a string.
                listener.onAdShow(getAdInfo().getAdId(), String.valueOf(splashAd.getPrice()));
            }

            @Override
            public void onAdClick() {
                listener.onAdClicked();
            }

            @Override
            public void onAdSkip() {
                listener.onSkip();
            }

            @Override
            public void onAdTimeOver() {
                listener.onTimeout();
            }
        }, adParams);
        splashAd.loadAd();


    }

    /**
     * Before the first load splashAd is still null, so this does nothing.
     */
    @Override
    public void destroy() {
        if (splashAd != null) {
            splashAd.destroy();

        }
    }

}
