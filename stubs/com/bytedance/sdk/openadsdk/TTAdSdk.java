// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): entry point. init with an app id
// succeeds (the callback runs on the main thread); getAdManager is null until then.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager sAdManager;

    private TTAdSdk() {
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (config == null || StandIn.isEmpty(config.getAppId())) {
            if (callback != null) {
                StandIn.post(() -> callback.fail(4000, "app id is empty"));
            }
            return;
        }
        synchronized (TTAdSdk.class) {
            if (sAdManager == null) {
                sAdManager = new TTAdManager();
            }
        }
        if (callback != null) {
            StandIn.post(callback::success);
        }
    }

    public static synchronized TTAdManager getAdManager() {
        return sAdManager;
    }
}
