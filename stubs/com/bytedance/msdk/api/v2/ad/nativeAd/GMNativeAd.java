// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a native (feed) ad. With a
// GMNativeExpressAdListener, render() reports onRenderSuccess and getExpressView is a placeholder that
// reports the show once it is in a window and a click when the user taps it; its "关闭" control counts
// as the dislike choice (or just removes the view when no dislike callback is set).
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.v2.GMDislikeCallback;

import java.util.function.Consumer;

public class GMNativeAd extends TTLoadBase {

    private static final float MATCH_PARENT = -1;
    private static final float WRAP_CONTENT = -2;

    private GMNativeAdListener listener;
    private GMDislikeCallback dislikeCallback;
    private FrameLayout view;

    GMNativeAd(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    void loadNative(Runnable onLoaded, Consumer<AdError> onFail) {
        load(onLoaded, onFail);
    }

    public void setNativeAdListener(GMNativeAdListener listener) {
        this.listener = listener;
    }

    public void render() {
        post(() -> {
            if (!(listener instanceof GMNativeExpressAdListener)) {
                return;
            }
            GMNativeExpressAdListener l = (GMNativeExpressAdListener) listener;
            if (isDestroyed()) {
                l.onRenderFail(null, "ad is destroyed", 1);
                return;
            }
            getExpressView();
            l.onRenderSuccess(MATCH_PARENT, WRAP_CONTENT);
        });
    }

    /** The rendered view; null before the load or after destroy. */
    public View getExpressView() {
        if (getBestEcpm() == null || isDestroyed()) {
            return null;
        }
        if (view == null) {
            view = placeholder(mContext, v -> {
                if (listener != null) {
                    listener.onAdClick();
                }
            });
            corner(view, "关闭", v -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "关闭");
                } else {
                    detach(view);
                }
            });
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

    public boolean hasDislike() {
        return true;
    }

    public void setDislikeCallback(Activity activity, GMDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    @Override
    public void destroy() {
        super.destroy();
        detach(view);
    }
}
