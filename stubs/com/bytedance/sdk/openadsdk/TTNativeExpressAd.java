// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a template-rendered ad (feed, banner,
// interstitial). render() hands over a placeholder view; it reports the show once the view is in a
// window, a click when the user taps it. Its "关闭" control dismisses a shown interstitial, and
// otherwise counts as the dislike choice (or just removes the view when no dislike callback is set).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TTNativeExpressAd {

    /** Interaction type of a landing-page ad; stand-in ads are never app downloads (type 4). */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private TTAppDownloadListener downloadListener;
    private FrameLayout view;
    private boolean shownAsInterstitial;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** For interstitials: also hears when the shown ad is dismissed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    public void render() {
        StandIn.post(() -> {
            if (listener == null) {
                return;
            }
            if (destroyed) {
                listener.onRenderFail(null, "ad is destroyed", 1);
                return;
            }
            listener.onRenderSuccess(view(), slot.getExpressWidth(), slot.getExpressHeight());
        });
    }

    /** Shows the rendered ad over the activity's content. */
    public void showInteractionExpressAd(Activity activity) {
        ViewGroup parent = StandIn.content(activity);
        if (parent == null || destroyed) {
            return;
        }
        View v = view();
        StandIn.detach(v);
        shownAsInterstitial = true;
        parent.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void destroy() {
        destroyed = true;
    }

    private View view() {
        if (view == null) {
            view = StandIn.placeholder(context, slot.getCodeId(), v -> {
                if (listener != null && !destroyed) {
                    listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
                }
            });
            StandIn.corner(view, "关闭", v -> onCloseTapped());
            StandIn.whenShown(view, () -> {
                if (listener != null && !destroyed) {
                    listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
            });
        }
        return view;
    }

    private void onCloseTapped() {
        if (shownAsInterstitial) {
            shownAsInterstitial = false;
            StandIn.detach(view);
            if (listener instanceof AdInteractionListener) {
                ((AdInteractionListener) listener).onAdDismiss();
            }
        } else if (dislikeCallback != null) {
            dislikeCallback.onSelected(0, "关闭", false);
        } else {
            StandIn.detach(view);
        }
    }
}
