// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a self-rendered ad, drawn by the app
// into its own views and bound with registerViewForInteraction.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    /**
     * A tap on a view of clickViews reports onAdClicked, on a view of creativeViews onAdCreativeClick
     * (both for a view in both lists); the show is reported once the container is in a window.
     */
    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                    AdInteractionListener listener);

    int getInteractionType();

    void setActivityForDownloadApp(Activity activity);
}
