/*
 * Opens AppCompatPopAdActivity from the given activity. The entrance id goes under "ad_code", and
 * the three-argument form also sends the translucency flag under "is_transparent".
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortaren.sdk.appcompat.AppCompatWidgetManager;
import com.tortaren.sdk.appcompat.activity.AppCompatPopAdActivity;

public class AppCompatWidgetManagerImp implements AppCompatWidgetManager {
    @Override
    public void showPodAd(Activity activity, String entranceId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ad_code", entranceId);
        intent.putExtras(bundle);
        // setClass makes the intent explicit, so it starts AppCompatPopAdActivity directly.
        intent.setClass(activity, AppCompatPopAdActivity.class);
        activity.startActivity(intent);
    }

    /**
     * This differs from the two-argument form only by adding the "is_transparent" boolean to the
     * extras.
     */
    @Override
    public void showPodAd(Activity activity, String entranceId, boolean setTranslucent) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ad_code", entranceId);
        bundle.putBoolean("is_transparent", setTranslucent);
        intent.putExtras(bundle);
        intent.setClass(activity, AppCompatPopAdActivity.class);
        activity.startActivity(intent);
    }


}
