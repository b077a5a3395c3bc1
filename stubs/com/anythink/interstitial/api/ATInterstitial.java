// Stand-in for the TopOn ad SDK (com.anythink.interstitial.api): an interstitial. Loads answer on the main thread
// (an ad for a non-empty placement id, an error for an empty one); show puts a placeholder with a close control
// over the activity's content.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.AdViews;

/**
 * Keeps one ready flag shared by load and show: load sets it on the main thread, and show clears
 * it before drawing. So each load allows one show, and a show called before the load's callback
 * arrives does nothing.
 */
public class ATInterstitial {

    private final String placementId;
    private ATInterstitialExListener listener;
    private boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialExListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdViews.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFail(new AdError("4001", "placement id is empty"));
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialAdLoaded();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready || activity == null) {
            return;
        }
        ready = false;
        final ATAdInfo adInfo = new ATAdInfo(placementId);
        final View[] adView = new View[1];
        adView[0] = AdViews.create(activity, "广告 " + placementId, AdViews.control(activity, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdViews.detach(adView[0]);
                if (listener != null) {
                    listener.onInterstitialAdClose(adInfo);
                }
            }
        }), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterstitialAdClicked(adInfo);
                }
            }
        });
        AdViews.overlay(activity, adView[0]);
        AdViews.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdShow(adInfo);
                }
            }
        });
    }
}
