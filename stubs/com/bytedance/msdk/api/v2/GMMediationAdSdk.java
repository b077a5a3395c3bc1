// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): entry point. initialize with an app id
// starts the Pangle network (TTAdSdk.init, as its adapter would) and counts the mediation config as
// loaded at once: configLoadSuccess() is true from then on, and every registered
// GMSettingConfigCallback hears configLoad exactly once, on the main thread (a callback registered
// after the config has loaded hears it on the next main-loop turn). Unregistering inside configLoad
// is safe. initialize without an app id loads no config.
package com.bytedance.msdk.api.v2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.List;

public final class GMMediationAdSdk {

    private static final List<GMSettingConfigCallback> sCallbacks = new ArrayList<>();
    private static volatile boolean sConfigLoaded;

    private GMMediationAdSdk() {
    }

    public static void initialize(Context context, GMAdConfig config) {
        if (config == null || TextUtils.isEmpty(config.getAppId())) {
            return;
        }
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(config.getAppId())
                .appName(config.getAppName())
                .debug(config.isDebug())
                .build(), null);
        sConfigLoaded = true;
        deliverLater();
    }

    /** Banners of a Unity host need no extra set-up in the stand-in. */
    public static void initUnityForBanner(Activity activity) {
    }

    public static boolean configLoadSuccess() {
        return sConfigLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (sCallbacks) {
            if (!sCallbacks.contains(callback)) {
                sCallbacks.add(callback);
            }
        }
        if (sConfigLoaded) {
            deliverLater();
        }
    }

    public static void unregisterConfigCallback(GMSettingConfigCallback callback) {
        synchronized (sCallbacks) {
            sCallbacks.remove(callback);
        }
    }

    private static void deliverLater() {
        new Handler(Looper.getMainLooper()).post(GMMediationAdSdk::deliver);
    }

    /** Each waiting callback is taken off the list before it hears configLoad, so it hears it once. */
    private static void deliver() {
        while (true) {
            GMSettingConfigCallback next;
            synchronized (sCallbacks) {
                if (sCallbacks.isEmpty()) {
                    return;
                }
                next = sCallbacks.remove(0);
            }
            next.configLoad();
        }
    }
}
