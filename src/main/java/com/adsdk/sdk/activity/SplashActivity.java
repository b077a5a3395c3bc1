/*
 * Hosts a full-screen splash ad. onCreate builds a 1080x1920 ad slot from the optional "adCode"
 * extra (default "Splash_Ad"), asks the SDK for a splash loader and loads the ad into
 * splashContainer. The activity finishes when no loader is returned, or on error, timeout or skip.
 */
package com.adsdk.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.adsdk.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_layout);
        String adCode = "Splash_Ad";
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("adCode") != null) {
            adCode = intent.getStringExtra("adCode");
        }
        AppCompatAdSlot qfqAdSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode)
                .isOtherSplash(true)
                .adViewAcceptedSize(1080, 1920)
                .build();

        AppCompatSplashAdLoader splashAdLoader = AppCompatAdSdk.getAdManager().createSplashAdLoader(qfqAdSlot, this);
        // A null loader means no ad can be shown, so the activity closes at once and returns
        // before touching the layout.
        if (splashAdLoader == null) {
            //未加载广告
            finish();
            return;
        }
        ViewGroup splashLayout = findViewById(R.id.splashContainer);
        splashAdLoader.loadSplashAd(splashLayout, new AppCompatSplashAdLoader.SplashAdListener() {

            // Showing or clicking the ad leaves the activity open; only the error, timeout and
            // skip callbacks below close it.
            @Override
            public void onAdShow(String adCodeId, String ecpm) {

            }

            @Override
            public void onError(int code, String adCode, String message) {
                finish();
            }

            @Override
            public void onTimeout() {
                finish();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onSkip() {
                finish();
            }
        });
    }
}
