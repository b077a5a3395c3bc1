// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a splash ad. showAd puts a placeholder
// with a "跳过 N" control into the container; once it is in a window it reports the show and counts
// down SPLASH_SECONDS seconds, then reports onAdDismiss; tapping skip first reports onAdSkip instead.
// Tapping the placeholder is a click. An ad shows once.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;
import com.bytedance.sdk.openadsdk.StandIn;

public class GMSplashAd extends TTLoadBase {

    static final int FETCH_MILLIS = 100;

    private GMSplashAdListener listener;
    private FrameLayout view;
    private StandIn.Countdown countdown;

    public GMSplashAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    /**
     * The fetch takes FETCH_MILLIS, as over a network, so the answer comes after the screen that
     * asked in onCreate is on display; the fallback network info is not needed.
     */
    public void loadAd(GMAdSlotSplash slot, PangleNetworkRequestInfo fallback, GMSplashAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> load(callback::onSplashAdLoadSuccess, callback::onSplashAdLoadFail), FETCH_MILLIS);
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container) {
        if (container == null || !startShow()) {
            post(() -> {
                if (listener != null) {
                    listener.onAdShowFail(notReady());
                }
            });
            return;
        }
        view = placeholder(container.getContext(), v -> {
            if (listener != null) {
                listener.onAdClicked();
            }
        });
        countdown = new StandIn.Countdown(corner(view, "", v -> {
            if (countdown.stop() && listener != null) {
                listener.onAdSkip();
            }
        }), () -> {
            if (listener != null) {
                listener.onAdDismiss();
            }
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        whenShown(view, () -> {
            if (isDestroyed()) {
                return;
            }
            markShown();
            if (listener != null) {
                listener.onAdShow();
            }
            countdown.start();
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        if (countdown != null) {
            countdown.stop();
        }
        detach(view);
    }
}
