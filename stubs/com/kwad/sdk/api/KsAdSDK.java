// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): SDK start; it keeps the context and settings.
package com.kwad.sdk.api;

import android.content.Context;
import android.text.TextUtils;

public class KsAdSDK {

    private static Context context;
    private static SdkConfig config;

    /** True when started (an app id is given). */
    public static boolean init(Context context, SdkConfig config) {
        if (context == null || config == null || TextUtils.isEmpty(config.appId)) {
            return false;
        }
        KsAdSDK.context = context.getApplicationContext();
        KsAdSDK.config = config;
        return true;
    }
}
