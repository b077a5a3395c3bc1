// Stand-in for the TopOn ad SDK (com.anythink.nativead.api): a loaded native ad. It renders as a placeholder
// with a close control; prepare reports the impression, the user's tap a click, the close control the dislike.
package com.anythink.nativead.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.common.AdViews;

public class NativeAd {

    private final Context context;
    private final String placementId;
    private final ATAdInfo adInfo;
    private ATNativeEventExListener eventListener;
    private ATNativeDislikeListener dislikeListener;
    private boolean impressed;

    NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
        this.adInfo = new ATAdInfo(placementId);
    }

    public void setNativeEventListener(ATNativeEventExListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
        this.dislikeListener = listener;
    }

    /** Draws the placeholder into the view; the self-render view is not used. */
    public void renderAdContainer(final ATNativeAdView view, View selfRenderView) {
        view.removeAllViews();
        TextView close = AdViews.control(context, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeListener != null) {
                    dislikeListener.onAdCloseButtonClick(view, adInfo);
                }
            }
        });
        View ad = AdViews.create(context, "广告 " + placementId, close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onAdClicked(view, adInfo);
                }
            }
        });
        view.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Makes the ad live in the view; the impression is reported once, on the main thread. */
    public void prepare(final ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        AdViews.post(new Runnable() {
            @Override
            public void run() {
                if (impressed) {
                    return;
                }
                impressed = true;
                if (eventListener != null) {
                    eventListener.onAdImpressed(view, adInfo);
                }
            }
        });
    }
}
