// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): an interstitial (full). showAd puts a
// still placeholder over the activity's content and reports the show; tapping it is a click, "关闭"
// closes it. An ad shows once.
package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;

import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * Loads through TTLoadBase and shows a still placeholder, ignoring the slot; it never reports
 * onAdOpened, onAdLeftApplication or any video event, unlike the real SDK, whose interstitials can
 * be videos.
 */
public class GMInterstitialFullAd extends TTLoadBase {

    private GMInterstitialFullAdListener listener;

    public GMInterstitialFullAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        load(() -> {
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }, callback::onInterstitialFullLoadFail);
    }

    public boolean isReady() {
        return canShow();
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        final GMInterstitialFullAdListener l = listener;
        boolean shown = startShow() && showOverlay(activity, false, new OverlayEvents() {
            @Override
            public void onShow() {
                if (l != null) {
                    l.onInterstitialFullShow();
                }
            }

            @Override
            public void onClick() {
                if (l != null) {
                    l.onInterstitialFullClick();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSkip() {
            }

            @Override
            public void onClose() {
                if (l != null) {
                    l.onInterstitialFullClosed();
                }
            }
        });
        if (!shown && l != null) {
            post(() -> l.onInterstitialFullShowFail(notReady()));
        }
    }
}
