// Stand-in for the X5 web engine (com.tencent.smtt.sdk.QbSdk): there is no X5 core here, the
// com.tencent.smtt.sdk.WebView stand-in renders with the system WebView; init reports exactly that.
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {

    private static final Map<String, Object> sTbsSettings = new HashMap<>();

    public interface PreInitCallback {
        void onCoreInitFinished();

        /** isX5Core: whether the X5 core took over; false means the system WebView is used. */
        void onViewInitFinished(boolean isX5Core);
    }

    public static synchronized void initTbsSettings(Map<String, Object> settings) {
        if (settings != null) {
            sTbsSettings.putAll(settings);
        }
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
