/*
 * Keeps one process-wide lifecycle observer that loads a splash ad whenever the app comes back to
 * the foreground. The first ON_START the observer receives is skipped. addLifecycleObserver
 * records the latest adCode on every call but registers the observer only once. The observer then
 * calls loadSplashAd, which sends that adCode with adType 1 to AppCompatCBMethod.loadAd.
 */
package com.adsdk.sdk.open;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   ：全局单例来管理开屏广告的显示，用于处理{@link ProcessLifecycleOwner} 的生命周期的回调。
 */
public class AppCompatCBSplashManager {

    private String adCode;

    private static volatile AppCompatCBSplashManager instance;

    /**
     * Double-checked locking on the volatile field creates the single instance lazily and only
     * once.
     */
    public static AppCompatCBSplashManager getInstance() {
        if (instance == null) {
            synchronized (AppCompatCBSplashManager.class) {
                if (instance == null) {
                    instance = new AppCompatCBSplashManager();
                }
            }
        }
        return instance;
    }

    /**
     * true until the first foreground event, so the splash ad is not shown again
     * on app launch.
     */
    private boolean isAppLaunch = true;

    /**
     * 是否创建，只创建一次
     */
    private boolean isObserverExist = false;

    //add LifecycleObserver
    public void addLifecycleObserver(JSONObject jsData) {
        //need update args
        if (jsData != null) {
            // optString turns a missing key into an empty string, which replaces any previously
            // stored code.
            adCode = jsData.optString("adCode");
        }
        if (isObserverExist) {
            return;
        }
        isObserverExist = true;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            /**
             * ON_START indicates that the application enters the foreground.
             */
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                // The first ON_START, which arrives at launch or right after adding the observer
                // to an already started lifecycle, only clears the flag; every later return to the
                // foreground loads an ad.
                if (isAppLaunch) {
                    isAppLaunch = false;
                } else {
                    loadSplashAd();
                }

            }
        });
    }

    private void loadSplashAd() {
        final JSONObject args = new JSONObject();
        try {
            args.put("adCode", adCode);
            args.put("adType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The empty callback discards the load result.
        AppCompatCBMethod.loadAd(args, (code, data) -> {});
    }


}
