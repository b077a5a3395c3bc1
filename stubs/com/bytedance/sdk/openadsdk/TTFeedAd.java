// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a self-rendered feed ad. Stand-in feed
// ads are large-image ads with a placeholder title and text and no image (an empty image list), so no
// video plays and getAdView is null.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TTFeedAd implements TTNativeAd {

    private static final int IMAGE_MODE_LARGE_IMG = 3;
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final String codeId;
    private VideoAdListener videoAdListener;
    private Activity downloadActivity;
    private boolean registered;

    TTFeedAd(String codeId) {
        this.codeId = codeId;
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    public int getImageMode() {
        return IMAGE_MODE_LARGE_IMG;
    }

    public String getTitle() {
        return "广告 " + codeId;
    }

    public String getDescription() {
        return "占位广告";
    }

    /** No logo bitmap in the stand-in. */
    public Bitmap getAdLogo() {
        return null;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
    }

    /** The video view of a video ad; an image ad has none. */
    public View getAdView() {
        return null;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        List<View> views = new ArrayList<>(clickViews);
        for (View v : creativeViews) {
            if (!views.contains(v)) {
                views.add(v);
            }
        }
        for (View view : views) {
            view.setOnClickListener(v -> {
                if (clickViews.contains(v)) {
                    listener.onAdClicked(v, this);
                }
                if (creativeViews.contains(v)) {
                    listener.onAdCreativeClick(v, this);
                }
            });
        }
        if (!registered) {
            registered = true;
            StandIn.whenShown(container, () -> listener.onAdShow(this));
        }
    }

    @Override
    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    @Override
    public void setActivityForDownloadApp(Activity activity) {
        this.downloadActivity = activity;
    }
}
