/*
 * Builds the SDK configuration from named manifest meta-data entries and records how SDK
 * initialization ended. getInitConfig fills a vivo ad sub-config first, then attaches it to the
 * AppCompatConfig built from the app-level keys. The two overridden init callbacks write a status
 * string that getInitResult exposes.
 */
package com.adsdk.sdk;

import android.util.Log;

import com.tortaren.sdk.appcompat.AppCompatConfig;
import com.tortaren.sdk.appcompat.model.AppCompatVivoAdConfig;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

/**
 * The host app's Application: builds the SDK config from the manifest's meta-data settings.
 */
public class DemoApplication extends AdSdkApplication {

    /**
     * Null until one of the init callbacks runs. After that it holds "success" or "failed: " plus
     * the error text, and the latest callback wins.
     */
    private String initResult;

    @Override
    public AppCompatConfig getInitConfig() {
        AppCompatVivoAdConfig vivoAdConfig = new AppCompatVivoAdConfig();
        vivoAdConfig.setChannel(AppCompatCommonUtil.getAppMetaData(this, "VIVO_AD_CHANNEL"));
        vivoAdConfig.setMediaId(AppCompatCommonUtil.getAppMetaData(this, "VIVO_AD_MEDIA_ID"));
        vivoAdConfig.setSplash(AppCompatCommonUtil.getAppMetaData(this, "VIVO_AD_SPLASH"));
        vivoAdConfig.setReward(AppCompatCommonUtil.getAppMetaData(this, "VIVO_AD_REWARD"));
        // Boolean.parseBoolean gives true only for the text "true" in any letter case, so a
        // missing or misspelled APPCOMPAT_DEBUG value leaves debug off.
        return new AppCompatConfig.Builder()
                .setAppId(AppCompatCommonUtil.getAppMetaData(this, "APPCOMPAT_APP_ID"))
                .setAppName(AppCompatCommonUtil.getAppMetaData(this, "APPCOMPAT_APP_NAME"))
                .setAppChannel(AppCompatCommonUtil.getAppMetaData(this, "APPCOMPAT_CHANNEL"))
                .setAppSecret(AppCompatCommonUtil.getAppMetaData(this, "APPCOMPAT_SECRET"))
                .setDebug(Boolean.parseBoolean(AppCompatCommonUtil.getAppMetaData(this, "APPCOMPAT_DEBUG")))
                .setVivoAdConfig(vivoAdConfig)
                .build();
    }

    @Override
    public void onSdkInitSuccess() {
        initResult = "success";
        Log.i("DemoApplication", "sdk init success");
    }

    @Override
    public void onSdkInitFailed(String error) {
        // A null error still yields a string here, "failed: null", because string concatenation
        // turns null into that text.
        initResult = "failed: " + error;
        Log.i("DemoApplication", "sdk init failed: " + error);
    }

    public String getInitResult() {
        return initResult;
    }
}
