/*
 * Declares a pod ad launcher keyed by entrance id; the two-argument form leaves the translucency
 * choice to the implementation.
 */
package com.tortaren.sdk.appcompat;

import android.app.Activity;

/**
 * 挂件广告
 */
public interface AppCompatWidgetManager {

    void showPodAd(Activity activity, String entranceId);

    /**
     * @param setTranslucent 页面是否透明
     */
    void showPodAd(Activity activity, String entranceId, boolean setTranslucent);
}
