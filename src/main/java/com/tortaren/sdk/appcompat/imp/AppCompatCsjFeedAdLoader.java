/*
 * Loads one feed ad from the TTAdNative SDK into a caller-supplied container and forwards its
 * show, click and error events to a FeedAdListener while uploading matching events. loadFeedAd
 * picks a path from the ad info's render type: 0 inflates local layouts and fills them from a
 * TTFeedAd (self-rendered), 1 requests a TTNativeExpressAd whose SDK-built view is added only
 * after it renders (template). Both paths build their request with convertToTTAdSlot and share the
 * lazily created ttAdNative. The express ad is kept in a field so that a later load or onAdDestroy
 * can destroy it.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPopSpeModel;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.tool.AppCompatWeakHandler;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatGlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed-ad loader for one slot and ad info; each call to loadFeedAd issues a new SDK request and
 * fills the given container.
 */
public class AppCompatCsjFeedAdLoader extends AppCompatBaseAdLoader implements AppCompatFeedAdLoader {

    /**
     * Created on the first load from the config manager's TTAdManager and reused by every later
     * load on this loader.
     */
    private TTAdNative ttAdNative;

    /**
     * Template ad currently held; destroyed before a newer one replaces it and when onAdDestroy
     * runs.
     */
    private TTNativeExpressAd expressAd;

    /**
     * Last self-rendered ad received; overwritten on each native load.
     */
    private TTFeedAd feedAd;

    //普通图片类型为小图
    private static final int IMAGE_MODE_SMALL_IMG = 2;
    //普通图片类型为大图
    private static final int IMAGE_MODE_LARGE_IMG = 3;
    //组图类型
    private static final int IMAGE_MODE_GROUP_IMG = 4;
    //视频类型
    private static final int IMAGE_MODE_VIDEO = 5;

    /**
     * Used only on the template path, to delay adding the rendered view when the container carries
     * a pop model tag.
     */
    private AppCompatWeakHandler handler = new AppCompatWeakHandler();

    public AppCompatCsjFeedAdLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
    }

    @Override
    public void loadFeedAd(ViewGroup container, FeedAdListener listener) {

        // Without an ad manager the load fails at once with FEED_CSJ_ONERROR, before any reporter
        // is created or event uploaded.
        TTAdManager ttAdManager = AppCompatConfigManager.getInstance().getTtAdManager();
        if (ttAdManager == null) {
            listener.onError(AppCompatExceptionConfig.FEED_CSJ_ONERROR, "广告平台出错");
            return;
        }

        if (ttAdNative == null) {
            ttAdNative = ttAdManager.createAdNative(getActivity());
        }

        // A new reporter is built for every load from the slot and current ad info.
        reporter = AppCompatEventReporter.create(adSlot, 0, getAdInfo());

        // Only render types 0 and 1 start a request; any other value returns without calling the
        // listener at all.
        if (getAdInfo().getRenderType() == 0) {
            //自渲染
            loadNativeAd(container, listener);
        } else if (getAdInfo().getRenderType() == 1) {
            //模板渲染
            loadExpressAd(container, listener);
        }

    }

    /**
     * The cacheNext flag is ignored; this behaves exactly like the two-argument load.
     */
    @Override
    public void loadFeedAd(ViewGroup container, FeedAdListener listener, boolean cacheNext) {
        loadFeedAd(container, listener);
    }

    /**
     * Only the template ad is destroyed here; the self-rendered ad is left to the SDK.
     */
    @Override
    public void onAdDestroy() {
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    /**
     * Requests a template ad, keeps the first result, wires dislike, interaction and (for
     * interaction type 4) download callbacks, then calls render(); the container is filled only
     * from onRenderSuccess, so a render failure leaves it untouched.
     */
    private void loadExpressAd(final ViewGroup container, final FeedAdListener listener) {

        ttAdNative.loadNativeExpressAd(convertToTTAdSlot(adSlot, getAdInfo().getAdId()), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK message is uploaded, but the listener always receives the fixed
                // FEED_CSJ_ONERROR code rather than the SDK code, unlike the native path.
                uploadEvent("QFQFeedAd", "onError", message);
                listener.onError(AppCompatExceptionConfig.FEED_CSJ_ONERROR, "信息流异常");
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() > 0) {
                    // Destroying the previous ad first keeps repeated loads on one loader from
                    // holding more than one live template ad.
                    if (expressAd != null) {
                        expressAd.destroy();
                    }
                    expressAd = list.get(0);
                    //设置 dislike 弹窗
                    Context context = container.getContext();
                    // The dislike popup needs an Activity; if the container's context is not one,
                    // the ad is shown with no dislike callback.
                    if (context instanceof Activity) {
                        expressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onShow() {

                            }

                            // Choosing any dislike reason clears the whole container, not just the
                            // ad view.
                            @Override
                            public void onSelected(int i, String s, boolean b) {
                                //选择 dislike 项后移除广告
                                container.removeAllViews();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }

                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            uploadEvent("QFQFeedAd", "onAdClicked", "");
                            listener.onAdClicked();
                        }

                        // Exposure is uploaded from onRenderSuccess instead, so a show is counted
                        // once the view is placed in the container.
                        @Override
                        public void onAdShow(View view, int i) {
                            //曝光在 render 回调中上报
                        }

                        // A render failure is reported as an error even though an ad was filled.
                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            uploadEvent("QFQFeedAd", "onRenderFail", "填充成功，展示失败");
                            listener.onError(AppCompatExceptionConfig.FEED_CSJ_ONERROR, "信息流异常");
                        }

                        @Override
                        public void onRenderSuccess(final View view, float v, float v1) {

                            // The container's tag must be null or an AppCompatPopSpeModel; a tag
                            // of any other type makes this cast throw.
                            AppCompatPopSpeModel speModel = (AppCompatPopSpeModel) container.getTag();
                            if (speModel != null) {
                                // The delay field is in seconds: delay 2 posts the display 2 *
                                // 1000 = 2000 ms later, and runOnUiThread then places the view on
                                // the main thread.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                container.removeAllViews();
                                                container.addView(view);
                                                uploadEvent("QFQFeedAd", "onAdShow", "");
                                                listener.onAdShow();
                                                statisticsAction(getAdInfo().getChannel(), 0);
                                            }
                                        });
                                    }
                                }, speModel.delay * 1000L);
                            } else {
                                // With no tag the view replaces the container's content
                                // immediately and the show is reported right away.
                                container.removeAllViews();
                                container.addView(view);
                                uploadEvent("QFQFeedAd", "onAdShow", "");
                                listener.onAdShow();
                                statisticsAction(getAdInfo().getChannel(), 0);
                            }
                        }
                    });

                    // Download progress is tracked only for interaction type 4; other ads get no
                    // download listener.
                    if (expressAd.getInteractionType() == 4) {
                        expressAd.setDownloadListener(new TTAppDownloadListener() {

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                // File and app name are joined by a comma, e.g. "a.apk" and "Demo"
                                // give "a.apk,Demo".
                                uploadEvent("QFQFeedAd", "onDownloadFailed", String.format("%s,%s", fileName, appName));
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                uploadEvent("QFQFeedAd", "onDownloadFinished", String.format("%s,%s", fileName, appName));
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                uploadEvent("QFQFeedAd", "onInstalled", String.format("%s,%s", fileName, appName));
                            }
                        });
                    }

                    //调用render开始渲染广告
                    expressAd.render();
                } else {
                    // An empty or null result list is reported as an error with no ad kept.
                    uploadEvent("QFQFeedAd", "onError", "信息流异常");
                    listener.onError(AppCompatExceptionConfig.FEED_CSJ_ONERROR, "信息流异常");
                }
            }
        });
    }

    /**
     * Hooks a filled native view to the SDK so it can track clicks and exposure; the listener's
     * onAdShow comes from the SDK callback, not from adding the view.
     */
    private void bindData(View adView, TTNativeAd ad, final FeedAdListener listener) {
        List<View> viewList = new ArrayList<>();
        // The same single-item list is passed as both click views and creative views, so a tap
        // anywhere on the item root counts.
        viewList.add(adView);
        ad.registerViewForInteraction(((ViewGroup) adView), viewList, viewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // A click is forwarded to the listener only when the SDK supplies a non-null ad.
                if (ad != null) {
                    uploadEvent("QFQFeedAd", "onAdClicked", "");
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // Creative clicks are uploaded but not forwarded to the listener.
                uploadEvent("QFQFeedAd", "onAdCreativeClick", "");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                uploadEvent("QFQFeedAd", "onAdShow", "");
                listener.onAdShow();
                statisticsAction(getAdInfo().getChannel(), 0);
            }
        });

        // For interaction type 4 the SDK is given the loader's activity to run the app download
        // from.
        if (ad.getInteractionType() == 4) {
            ad.setActivityForDownloadApp(getActivity());
        }
    }

    /**
     * Requests a self-rendered ad and chooses a layout by its image mode: small and large images
     * share the large-picture layout, group images use a three-image layout, video uses a video
     * layout, and any other mode is an error.
     */
    private void loadNativeAd(final ViewGroup container, final FeedAdListener listener) {

        ttAdNative.loadFeedAd(convertToTTAdSlot(adSlot, getAdInfo().getAdId()), new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                uploadEvent("QFQFeedAd", "onError", s);
                // Unlike the template path, the SDK's own error code and message are passed
                // through unchanged.
                listener.onError(i, s);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {

                if (list != null && list.size() > 0) {
                    // The request asks for one ad, so only the first element is used.
                    feedAd = list.get(0);

                    int mode = feedAd.getImageMode();
                    if (mode == IMAGE_MODE_SMALL_IMG || mode == IMAGE_MODE_LARGE_IMG) {

                        // Inflated without a parent; the item's own layout params are set only
                        // when it is added to the container.
                        View adView = LayoutInflater.from(getActivity()).inflate(R.layout.qfq_listitem_ad_large_pic, null);

                        TextView tvTitle = adView.findViewById(R.id.tv_listitem_ad_title);
                        TextView tvDesc = adView.findViewById(R.id.tv_listitem_ad_desc);
                        ImageView ivImage = adView.findViewById(R.id.iv_listitem_image);
                        ImageView adDefaultIcon = adView.findViewById(R.id.adDefaultIcon);

                        // Sizes the image view from the slot width before the item is attached.
                        resetHeight(ivImage);
                        container.addView(adView);

                        tvTitle.setText(feedAd.getTitle());
                        tvDesc.setText(feedAd.getDescription());
                        adDefaultIcon.setImageBitmap(feedAd.getAdLogo());

                        List<TTImage> images = feedAd.getImageList();
                        // Only the first image is shown; a missing or invalid image leaves the
                        // view without a picture.
                        if (images != null && !images.isEmpty()) {
                            TTImage image = images.get(0);
                            if (image != null && image.isValid()) {
                                AppCompatGlideUtil.loadImage(getActivity(), ivImage, image.getImageUrl());
                            }
                        }

                        bindData(adView, feedAd, listener);

                    } else if (mode == IMAGE_MODE_GROUP_IMG) {

                        // This layout is attached before its fields are filled, unlike the other
                        // two modes.
                        View adView = LayoutInflater.from(getActivity()).inflate(R.layout.qfq_listitem_ad_group_pic, null);
                        container.addView(adView);

                        TextView tvTitle = adView.findViewById(R.id.tv_listitem_ad_title);
                        TextView tvDesc = adView.findViewById(R.id.tv_listitem_ad_desc);
                        ImageView ivImage1 = adView.findViewById(R.id.iv_listitem_image1);
                        ImageView ivImage2 = adView.findViewById(R.id.iv_listitem_image2);
                        ImageView ivImage3 = adView.findViewById(R.id.iv_listitem_image3);
                        ImageView adDefaultIcon = adView.findViewById(R.id.adDefaultIcon);
                        LinearLayout layoutImageGroup = adView.findViewById(R.id.layout_image_group);

                        tvTitle.setText(feedAd.getTitle());
                        tvDesc.setText(feedAd.getDescription());
                        adDefaultIcon.setImageBitmap(feedAd.getAdLogo());

                        // With fewer than three images none are loaded, and each of the three is
                        // loaded only if it is valid.
                        if (feedAd.getImageList() != null && feedAd.getImageList().size() >= 3) {
                            TTImage image1 = feedAd.getImageList().get(0);
                            TTImage image2 = feedAd.getImageList().get(1);
                            TTImage image3 = feedAd.getImageList().get(2);

                            if (image1 != null && image1.isValid()) {
                                AppCompatGlideUtil.loadImage(getActivity(), ivImage1, image1.getImageUrl());
                            }

                            if (image2 != null && image2.isValid()) {
                                AppCompatGlideUtil.loadImage(getActivity(), ivImage2, image2.getImageUrl());
                            }

                            if (image3 != null && image3.isValid()) {
                                AppCompatGlideUtil.loadImage(getActivity(), ivImage3, image3.getImageUrl());
                            }
                        }

                        // The whole three-image row, not each image, gets the slot-width based
                        // height.
                        resetHeight(layoutImageGroup);
                        bindData(adView, feedAd, listener);

                    } else if (mode == IMAGE_MODE_VIDEO) {

                        // Video mode has no image loading; the SDK supplies the playing view.
                        View adView = LayoutInflater.from(getActivity()).inflate(R.layout.qfq_listitem_ad_large_video, null);

                        TextView tvTitle = adView.findViewById(R.id.tv_listitem_ad_title);
                        TextView tvDesc = adView.findViewById(R.id.tv_listitem_ad_desc);
                        ImageView adDefaultIcon = adView.findViewById(R.id.adDefaultIcon);
                        FrameLayout videoContainer = adView.findViewById(R.id.iv_listitem_video);

                        resetHeight(videoContainer);
                        container.addView(adView);

                        tvTitle.setText(feedAd.getTitle());
                        tvDesc.setText(feedAd.getDescription());
                        adDefaultIcon.setImageBitmap(feedAd.getAdLogo());

                        // Video events are only uploaded; none reach the listener, and a video
                        // error is not reported as a listener error.
                        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                            @Override
                            public void onVideoLoad(TTFeedAd ad) {
                                uploadEvent("QFQFeedAd", "onVideoLoad", "");
                            }

                            @Override
                            public void onVideoError(int errorCode, int extraCode) {
                                uploadEvent("QFQFeedAd", "onError", "填充成功，展示失败");
                            }

                            @Override
                            public void onVideoAdStartPlay(TTFeedAd ad) {
                                uploadEvent("QFQFeedAd", "onVideoAdStartPlay", "");
                            }

                            @Override
                            public void onVideoAdPaused(TTFeedAd ad) {
                                uploadEvent("QFQFeedAd", "onVideoAdPaused", "");
                            }

                            @Override
                            public void onVideoAdContinuePlay(TTFeedAd ad) {
                                uploadEvent("QFQFeedAd", "onVideoAdContinuePlay", "");
                            }

                            @Override
                            public void onProgressUpdate(long current, long duration) {
                            }

                            @Override
                            public void onVideoAdComplete(TTFeedAd ad) {
                                uploadEvent("QFQFeedAd", "onVideoAdComplete", "");
                            }
                        });

                        // The SDK video view is attached only when it has no parent, because
                        // adding a view that already has one throws IllegalStateException.
                        View videoView = feedAd.getAdView();
                        if (videoView != null && videoView.getParent() == null) {
                            videoContainer.removeAllViews();
                            videoContainer.addView(videoView);
                        }

                        bindData(adView, feedAd, listener);
                    } else {
                        // An unsupported image mode adds nothing to the container and reports an
                        // error.
                        uploadEvent("QFQFeedAd", "onError", "信息流异常");
                        listener.onError(AppCompatExceptionConfig.FEED_CSJ_ONERROR, "信息流异常");
                    }

                } else {
                    // An empty result is reported to the listener as an error, as on the template
                    // path.
                    uploadEvent("QFQFeedAd", "onError", "解析错误");
                    listener.onError(AppCompatExceptionConfig.FEED_CSJ_ONERROR, "信息流异常");
                }
            }

        });
    }

    /**
     * Builds the SDK request: one ad, accepted image size 640x320 and deep link support; for
     * template rendering the express width is the slot's pixel width converted with px2dip, and
     * the height passed is 0.
     */
    private AdSlot convertToTTAdSlot(AppCompatAdSlot adSlot, String thirdSlotId) {

        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(thirdSlotId)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .setSupportDeepLink(true);

        // Express size is set only for render type 1; the native request carries just the image
        // size.
        if (getAdInfo().getRenderType() == 1) {
            float width = AppCompatDisplayUtil.px2dip(getActivity(), adSlot.getAdWidth());
            float height = 0;
            builder.setExpressViewAcceptedSize(width, height);
        }
        return builder.build();
    }


    /**
     * Sets width to the slot's pixel width and height to width / 1.78, truncated: a width of 1080
     * gives 1080 / 1.78 = 606.74, so 606. The view must already have layout params, or reading
     * them fails.
     */
    private void resetHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = adSlot.getAdWidth();
        layoutParams.height = (int) (layoutParams.width / 1.78);
        view.setLayoutParams(layoutParams);
    }
}
