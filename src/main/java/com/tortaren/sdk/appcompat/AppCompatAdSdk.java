/*
 * Static facade over the SDK. The lifecycle calls go straight to AppCompatCore, and the getters
 * return whatever AppCompatManagerFactory holds for the ad, user and risk managers.
 */
package com.tortaren.sdk.appcompat;

import android.app.Application;

import com.tortaren.sdk.appcompat.risk.AppCompatRiskManager;
import com.tortaren.sdk.appcompat.tool.AppCompatCore;
import com.tortaren.sdk.appcompat.tool.AppCompatManagerFactory;

/**
 * SDK对外入口。启动相关调用交给 AppCompatCore，各管理器取自 AppCompatManagerFactory 的唯一实例。
 */
public class AppCompatAdSdk {

    /**
     * Private, so the class is used only through its static methods.
     */
    private AppCompatAdSdk() {
    }

    /**
     * 预初始化（未取得用户授权前即可调用）
     */
    public static void preInit(Application application, AppCompatConfig config) {
        AppCompatCore.preInit(application, config);
    }

    /**
     * 正式初始化
     */
    public static void init(Application application, AppCompatConfig config, AppCompatInitializeCallback initializeCallback) {
        // preInit takes no callback, so only init and reloadSdk report a result to the caller.
        AppCompatCore.init(application, config, initializeCallback);
    }

    /**
     * 重新加载sdk
     */
    public static void reloadSdk(AppCompatInitializeCallback initializeCallback) {
        AppCompatCore.reloadSdk(initializeCallback);
    }

    public static AppCompatAdManager getAdManager() {
        return AppCompatManagerFactory.getAdManager();
    }

    public static AppCompatUserManager getUserManager() {
        return AppCompatManagerFactory.getUserManager();
    }

    public static AppCompatRiskManager getRiskManager() {
        return AppCompatManagerFactory.getRiskManager();
    }
}
