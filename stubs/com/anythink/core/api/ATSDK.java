// Stand-in for the TopOn ad SDK (com.anythink.core.api): SDK start; it keeps the context, ids and custom map.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import com.anythink.core.common.b.n;

import java.util.HashMap;
import java.util.Map;

public class ATSDK {

    private static String appId;
    private static String appKey;
    private static final Map<String, String> customMap = new HashMap<>();

    public static void init(Context context, String appId, String appKey) {
        n.a().a(context);
        ATSDK.appId = appId;
        ATSDK.appKey = appKey;
        Log.i("anythink", "init appId=" + appId);
    }

    public static void initCustomMap(Map<String, String> map) {
        synchronized (customMap) {
            customMap.clear();
            if (map != null) {
                customMap.putAll(map);
            }
        }
    }

    /** Logs what the stand-in was started with. */
    public static void integrationChecking(Context context) {
        Log.i("anythink", "integration: stand-in SDK, appId=" + appId + ", custom map=" + customMap);
    }
}
