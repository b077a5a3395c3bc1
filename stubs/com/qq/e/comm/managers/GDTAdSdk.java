// Stand-in for the GDT ad SDK (com.qq.e.comm.managers): SDK start; it keeps the context and app id.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    private static Context context;
    private static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.context = context == null ? null : context.getApplicationContext();
        GDTAdSdk.appId = appId;
    }
}
