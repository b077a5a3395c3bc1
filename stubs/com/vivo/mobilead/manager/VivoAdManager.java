// Stand-in for the vivo ad SDK (com.vivo.mobilead.manager): SDK start. It answers on the main thread:
// success for a media id, failure without one.
package com.vivo.mobilead.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {

    private static final VivoAdManager INSTANCE = new VivoAdManager();

    private Context context;
    private VAdConfig config;

    public static VivoAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, final VAdConfig config, final VInitCallback callback) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (config == null || TextUtils.isEmpty(config.getMediaId())) {
                    callback.failed(new VivoAdError(402, "media id is empty"));
                } else {
                    callback.suceess();
                }
            }
        });
    }
}
