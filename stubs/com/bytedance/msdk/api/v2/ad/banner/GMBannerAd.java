// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a banner. After the load, getBannerView
// is a placeholder; it reports the show once it is in a window, a click when the user taps it, and
// (with setAllowShowCloseBtn) its "关闭" control removes it and reports onAdClosed.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

public class GMBannerAd extends TTLoadBase {

    private GMBannerAdListener listener;
    private GMAdSlotBanner slot;
    private FrameLayout view;

    public GMBannerAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(GMAdSlotBanner slot, GMBannerAdLoadCallback callback) {
        this.slot = slot;
        load(callback::onAdLoaded, callback::onAdFailedToLoad);
    }

    /** The banner's view; null before the load or after destroy. */
    public View getBannerView() {
        if (getBestEcpm() == null || isDestroyed()) {
            return null;
        }
        if (view == null) {
            view = placeholder(mContext, v -> {
                if (listener != null) {
                    listener.onAdClicked();
                }
            });
            if (slot != null && slot.isAllowShowCloseBtn()) {
                corner(view, "关闭", v -> {
                    detach(view);
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                });
            }
            whenShown(view, () -> {
                if (isDestroyed()) {
                    return;
                }
                markShown();
                if (listener != null) {
                    listener.onAdShow();
                }
            });
        }
        return view;
    }

    @Override
    public void destroy() {
        super.destroy();
        detach(view);
    }
}
