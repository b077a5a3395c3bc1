/*
 * Bridges calls that arrive as JSON objects to the ad, login, HTTP, store, exit, vibration,
 * tracking and MMKV storage services, and returns results either as JSON strings or through a
 * CBCallback. Ad requests read "adType" and "adCode" from the incoming JSON and fetch the top
 * Activity from AppCompatLifeCycleManager. For anything that touches views, they move to the main
 * thread through a Handler before building an AppCompatAdSlot and a loader. Loader events are
 * folded into one JSON shape by sendAdCallBack, which reports on CALLBACK_SUCCESS with the event
 * name in "adAction", while sendFailedCallBack reports setup and request failures on CALLBACK_ERR.
 * Feed and banner ads each replace a single id-tagged container inside the activity's content
 * FrameLayout, and removeFeedAd takes the feed one away again.
 */
package com.adsdk.sdk.open;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.adsdk.sdk.CBCallback;
import com.adsdk.sdk.R;
import com.adsdk.sdk.activity.SplashActivity;
import com.adsdk.sdk.vivo.VivoUnionHelper;
import com.adsdk.sdk.withdraw.AppCompatWithdrawManager;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.AppCompatAdCacheLoader;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatBannerAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInitializeCallback;
import com.tortaren.sdk.appcompat.AppCompatInteractionFullAdLoader;
import com.tortaren.sdk.appcompat.AppCompatUserManager;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerApiManager;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.inner.AppCompatSdkInnerApi;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.manager.AppCompatLifeCycleManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatUserInfo;
import com.tortaren.sdk.appcompat.model.AppCompatVivoAdConfig;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatNetUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatStatusBarUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatThreadUtils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class holds no fields, so each call depends only on its JSON
 * argument and on the singletons it looks up at call time.
 */
public class AppCompatCBMethod {

    /**
     * Builds {"errCode":code,"errMsg":msg} and sends it on CALLBACK_ERR. A null callback makes
     * this a no-op, and if the JSON cannot be built the exception is only printed, so the caller
     * then hears nothing.
     */
    private static void sendFailedCallBack(CBCallback callback, int errCode, String msg){
        if(callback == null){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errCode", errCode);
            jsonObject.put("errMsg", msg);
            callback.Callback(CBCallback.CALLBACK_ERR, jsonObject.toString());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-runs SDK initialisation through reloadSdk. Success reports an empty string on
     * CALLBACK_SUCCESS, and failure forwards the SDK's message with errCode -1.
     */
    public static void initSdk(CBCallback callback) {
        AppCompatAdSdk.reloadSdk(new AppCompatInitializeCallback() {
            @Override
            public void onQfqInitSucceed() {
                if(callback != null){
                    callback.Callback(CBCallback.CALLBACK_SUCCESS, "");
                }
            }

            @Override
            public void onQfqInitFailed(String msg) {
                sendFailedCallBack(callback, -1, msg);
            }
        });
    }

    /**
     * Warms the SDK cache for one ad without showing it. adType picks the cache method: 0 feed, 1
     * splash, 3 interaction, 4 video, 5 fullscreen, 7 interaction full. Every other value,
     * including 2, ends in a "Function not implemented" error. A missing "adType" reads as 0
     * through optInt, so such a request caches a feed ad.
     */
    public static void preLoad(JSONObject adInfo, CBCallback callback) {
        int adType = adInfo.optInt("adType");
        String adCode = adInfo.optString("adCode");
        // The cache loader is tied to whichever activity is on top right now; with none, the
        // request fails at once with errCode -1 before the SDK is asked for anything.
        Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
        if (activity == null) {
            sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
            return;
        }
        AppCompatAdCacheLoader cacheLoader = AppCompatAdSdk.getAdManager().createAdCacheLoader(activity);
        if (cacheLoader == null) {
            sendAdCallBack(callback, "onError", null, -1, "AdCacheLoader create failed");
            return;
        }
        // One listener is shared by every adType branch, so the caller gets the same result shape
        // whichever kind was cached. Errors use the adAction JSON, but success carries an empty
        // payload.
        AppCompatAdCacheLoader.CacheLoadListener cacheLoadListener = new AppCompatAdCacheLoader.CacheLoadListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                sendAdCallBack(callback, "onError", null, errorCode, errorMsg);
            }

            @Override
            public void onSuccess() {
                if(callback != null){
                    callback.Callback(CBCallback.CALLBACK_SUCCESS, "");
                }
            }
        };
        switch (adType) {
            case 0:
                cacheLoader.cacheFeed(adCode, cacheLoadListener);
                break;
            case 4:
                cacheLoader.cacheVideo(adCode, cacheLoadListener);
                break;
            case 1:
                cacheLoader.cacheSplash(adCode, cacheLoadListener);
                break;
            case 3:
                cacheLoader.cacheInteraction(adCode, cacheLoadListener);
                break;
            case 5:
                cacheLoader.cacheFullscreen(adCode, cacheLoadListener);
                break;
            case 7:
                cacheLoader.cacheInteractionFull(adCode, cacheLoadListener);
                break;
            default:
                sendAdCallBack(callback, "onError", null, -1, "Function not implemented");
                break;
        }
    }

    /**
     * Shows an ad right away: adType 0 feed, 1 splash, 2 banner, 4 reward video, 5 full-screen
     * interstitial, 7 interaction full. Unlike preLoad, type 2 is handled here and type 3 is not,
     * so 3 falls into the "Function not implemented" error. Feed and banner get position -1, which
     * docks their container at the bottom, and feed gets ratio 0, which keeps the default
     * half-width height.
     */
    public static void loadAd(JSONObject adInfo, CBCallback callback) {
        int adType = adInfo.optInt("adType");
        String adCode = adInfo.optString("adCode");
        if (adType == 0) {
            loadFeedAd(adCode, -1, 0, callback);
        } else if (adType == 1) {
            loadSplashAd(adCode, callback);
        } else if (adType == 2) {
            loadBannerAd(adCode, -1, callback);
        } else if (adType == 4) {
            loadRewardAd(adCode, callback);
        } else if (adType == 5) {
            loadInterstitialAd(adCode, callback);
        } else if (adType == 7) {
            loadInteractionFullAd(adCode, callback);
        } else {
            sendAdCallBack(callback, "onError", null, -1, "Function not implemented");
        }
    }

    /**
     * Loads a feed ad whose height comes from "ratio" instead of half the screen width. A missing
     * or non-positive ratio falls back to that default.
     */
    public static void addFeedAd(JSONObject adInfo, CBCallback callback) {
        String adCode = adInfo.optString("adCode");
        double ratio = adInfo.optDouble("ratio", 0.0);
        loadFeedAd(adCode, -1, ratio, callback);
    }

    /**
     * Posted to the main looper because it changes the view tree. Only the first content-view
     * child carrying the feed container id is removed, and with no activity on top nothing
     * happens.
     */
    public static void removeFeedAd(JSONObject adInfo) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    return;
                }
                FrameLayout contentView = activity.findViewById(android.R.id.content);
                int container = R.id.unity_bridge_feed_container;
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View view = contentView.getChildAt(i);
                    if (view.getId() == container) {
                        contentView.removeView(view);
                        break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //===============================================================================================
    //============ 私有方法 ============================================================================
    //===============================================================================================
    private static void loadFeedAd(String adCode, int position, double ratio, CBCallback callback) {
        // Builds a feed container docked at the bottom (position -1) or at the top of the
        // activity, then loads the ad into it. The whole body is posted to the main looper because
        // it creates and attaches views, so the method returns before any of it has run. Feed
        // events report errCode 200 on show and click, where the other formats use 0.
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
                    return;
                }
                // The default height is half the screen width, e.g. a 1080 px wide screen gives a
                // 1080 x 540 slot.
                int width = AppCompatDisplayUtil.getScreenWidthPixels(activity);
                int height = width / 2;
                // With a ratio, the container takes what is left of the screen height after that
                // fraction, e.g. a 2400 px screen and ratio 0.75 give 2400 - 0.75 * 2400 = 600 px,
                // so a larger ratio means a shorter ad.
                if (ratio > 0) {
                    int realHeight = AppCompatDisplayUtil.getScreenHeightPixels(activity);
                    height = (int) (realHeight - ratio * realHeight);
                }
                AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(width, height)
                        .build();
                // A null loader is reported before any view is touched, so the screen stays as it
                // was.
                AppCompatFeedAdLoader feedAdLoader = AppCompatAdSdk.getAdManager().createFeedAdLoader(adSlot, activity);
                if (feedAdLoader == null) {
                    sendAdCallBack(callback, "onError", null, -1, "AdLoader create failed");
                    return;
                }
                // Any container from an earlier feed load is dropped first, so repeated loads
                // replace the ad instead of stacking containers that share one id.
                FrameLayout contentView = activity.findViewById(android.R.id.content);
                int container = R.id.unity_bridge_feed_container;
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View view = contentView.getChildAt(i);
                    if (view.getId() == container) {
                        contentView.removeView(view);
                        break;
                    }
                }
                LinearLayout adContainer = new LinearLayout(activity);
                adContainer.setId(container);
                // Width -1 is MATCH_PARENT, so the container spans the full width while its height
                // comes from the computation above.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height);
                if (position == -1) {
                    params.gravity = Gravity.BOTTOM;
                } else {
                    // Other positions keep the default top placement and, when the status bar is
                    // translucent, move down by the top safe inset so the ad does not sit under
                    // the status bar.
                    if (AppCompatStatusBarUtil.isFlagTranslucentStatus(activity)) {
                        params.topMargin = AppCompatStatusBarUtil.getSafeInsetTop(activity);
                    }
                }
                adContainer.setLayoutParams(params);
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                // The container is attached and raised with bringToFront before loadFeedAd is
                // called, so it sits above the content view's other children when the ad arrives.
                contentView.addView(adContainer);
                adContainer.setBackgroundColor(Color.WHITE);
                adContainer.bringToFront();
                // Clicks are sent as "onAdVideoBarClick", the action name every format here uses
                // for clicks.
                feedAdLoader.loadFeedAd(adContainer, new AppCompatFeedAdLoader.FeedAdListener() {
                    @Override
                    public void onAdShow() {
                        sendAdCallBack(callback, "onAdShow", null, 200, null);
                    }

                    @Override
                    public void onAdClicked() {
                        sendAdCallBack(callback, "onAdVideoBarClick", null, 200, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        sendAdCallBack(callback, "onError", null, errorCode, errorMsg);
                    }
                });
            });
        } catch (Exception e) {
            sendAdCallBack(callback, "onError", null, -1, "Method Exception");
        }
    }

    /**
     * Splash ads are not drawn here: SplashActivity is started with the ad code as the "adCode"
     * extra. The callback is used only when no activity is available, so the splash's own show,
     * close and error events never reach this caller.
     */
    private static void loadSplashAd(String adCode, CBCallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
                    return;
                }
                Intent intent = new Intent(activity, SplashActivity.class);
                intent.putExtra("adCode", adCode);
                activity.startActivity(intent);
            });
        } catch (Exception e) {
            sendAdCallBack(callback, "onError", null, -1, "Method Exception");
        }
    }

    /**
     * Follows the feed container pattern but with its own id, so a banner and a feed can be on
     * screen together. The slot asks for 1080 x 1920, while the container itself is a 50 dp tall
     * strip.
     */
    private static void loadBannerAd(String adCode, int position, CBCallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build();
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
                    return;
                }
                AppCompatBannerAdLoader bannerAdLoader = AppCompatAdSdk.getAdManager().createBannerAdLoader(adSlot, activity);
                if (bannerAdLoader == null) {
                    sendAdCallBack(callback, "onError", null, -1, "AdLoader create failed");
                    return;
                }
                // Removing an earlier banner container first keeps repeated loads from stacking
                // banners in the same activity.
                FrameLayout contentView = activity.findViewById(android.R.id.content);
                int container = R.id.unity_bridge_banner_container;
                for (int i = 0; i < contentView.getChildCount(); i++) {
                    View view = contentView.getChildAt(i);
                    if (view.getId() == container) {
                        contentView.removeView(view);
                        break;
                    }
                }
                LinearLayout adContainer = new LinearLayout(activity);
                adContainer.setId(container);
                int height = AppCompatDisplayUtil.dip2px(activity, 50);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, height);
                if (position == -1) {
                    params.gravity = Gravity.BOTTOM;
                } else {
                    if (AppCompatStatusBarUtil.isFlagTranslucentStatus(activity)) {
                        params.topMargin = AppCompatStatusBarUtil.getSafeInsetTop(activity);
                    }
                }
                adContainer.setLayoutParams(params);
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                contentView.addView(adContainer);

                adContainer.bringToFront();
                bannerAdLoader.loadBannerAd(adContainer, new AppCompatBannerAdLoader.BannerAdListener() {
                    @Override
                    public void onAdShow() {
                        sendAdCallBack(callback, "onAdShow", null, 0, null);
                    }

                    @Override
                    public void onAdClicked() {
                        sendAdCallBack(callback, "onAdVideoBarClick", null, 0, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        sendAdCallBack(callback, "onError", null, errorCode, errorMsg);
                    }

                    // Closing through the dislike control is reported as "onAdClose" with no
                    // codeId.
                    @Override
                    public void onDislikeClose() {
                        sendAdCallBack(callback, "onAdClose", null, 0, null);
                    }
                });
            });
        } catch (Exception e) {
            sendAdCallBack(callback, "onError", null, -1, "Method Exception");
        }
    }

    /**
     * Loads a rewarded video through the video loader, which draws it itself, so no container is
     * added. Reward verification and the download and install events are not passed on to the
     * caller.
     */
    private static void loadRewardAd(String adCode, CBCallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build();
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
                    return;
                }
                AppCompatVideoAdLoader videoAdLoader = AppCompatAdSdk.getAdManager().createVideoAdLoader(adSlot, activity);
                if (videoAdLoader == null) {
                    sendAdCallBack(callback, "onError", null, -1, "AdLoader create failed");
                    return;
                }
                // Only the error code and message are passed on; the channel and backup channel
                // arguments are dropped.
                videoAdLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg, String channel, String backupChannel) {
                        sendAdCallBack(callback, "onError", null, errorCode, errorMsg);
                    }

                    @Override
                    public void onAdClose(String adCodeId) {
                        // close hands on the closed ad's code id, sent as "codeId"; show hands on
                        // the ecpm, which appears in the JSON only when non-empty.
                        sendAdCallBack(callback, "onAdClose", adCodeId, 0, null);
                    }

                    @Override
                    public void onRewardVerify() {

                    }

                    @Override
                    public void onAdShow(String ecpm) {
                        sendAdCallBack(callback, "onAdShow", ecpm, null, 0, null);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        sendAdCallBack(callback, "onAdVideoBarClick", null, 0, null);
                    }

                    @Override
                    public void onSkippedVideo() {
                        sendAdCallBack(callback, "onSkippedVideo", null, 0, null);
                    }

                    @Override
                    public void onDownloadFailed(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onDownloadFinished() {

                    }

                    @Override
                    public void onInstalled() {

                    }
                });
            });
        } catch (Exception e) {
            sendAdCallBack(callback, "onError", null, -1, "Method Exception");
        }
    }

    /**
     * adType 5 arrives here and uses the full-screen loader. Show events carry no ecpm field,
     * while close carries the closed ad's code id as "codeId".
     */
    private static void loadInterstitialAd(String adCode, CBCallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build();
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
                    return;
                }
                AppCompatFullScreenAdLoader fullScreenAdLoader = AppCompatAdSdk.getAdManager().createFullScreenAdLoader(adSlot, activity);
                if (fullScreenAdLoader == null) {
                    sendAdCallBack(callback, "onError", null, -1, "AdLoader create failed");
                    return;
                }
                fullScreenAdLoader.loadFullScreenAd(new AppCompatFullScreenAdLoader.FullScreenAdListener() {
                    @Override
                    public void onAdShow(String ecpm) {
                        sendAdCallBack(callback, "onAdShow", null, 0, null);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        sendAdCallBack(callback, "onAdVideoBarClick", null, 0, null);
                    }

                    @Override
                    public void onAdClose(String adCodeId) {
                        sendAdCallBack(callback, "onAdClose", adCodeId, 0, null);
                    }

                    @Override
                    public void onSkippedVideo() {
                        sendAdCallBack(callback, "onSkippedVideo", null, 0, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        sendAdCallBack(callback, "onError", null, errorCode, errorMsg);
                    }
                });
            });
        } catch (Exception e) {
            sendAdCallBack(callback, "onError", null, -1, "Method Exception");
        }
    }

    /**
     * Shows an interaction-full ad for adType 7. Dismissal is mapped to "onAdClose" and clicks to
     * "onAdVideoBarClick", matching the action names of the other formats.
     */
    private static void loadInteractionFullAd(String adCode, CBCallback callback) {
        try {
            new Handler(Looper.getMainLooper()).post(() -> {
                AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build();
                Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
                if (activity == null) {
                    sendAdCallBack(callback, "onError", null, -1, "The fetch activity is empty");
                    return;
                }
                AppCompatInteractionFullAdLoader interactionFullAdLoader = AppCompatAdSdk.getAdManager().createInteractionFullAdLoader(adSlot, activity);
                if (interactionFullAdLoader == null) {
                    sendAdCallBack(callback, "onError", null, -1, "AdLoader create failed");
                    return;
                }
                interactionFullAdLoader.loadInteractionFullAd(null, new AppCompatInteractionFullAdLoader.InteractionFullAdListener() {
                    @Override
                    public void onAdShow() {
                        sendAdCallBack(callback, "onAdShow", null, 0, null);
                    }

                    @Override
                    public void onAdClicked() {
                        sendAdCallBack(callback, "onAdVideoBarClick", null, 0, null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, String channel, String backupChannel) {
                        sendAdCallBack(callback, "onError", null, errorCode, errorMsg);
                    }

                    @Override
                    public void onDismiss() {
                        sendAdCallBack(callback, "onAdClose", null, 0, null);
                    }
                });
            });
        } catch (Exception e) {
            sendAdCallBack(callback, "onError", null, -1, "Method Exception");
        }
    }

    /**
     * Reports whether an ad of the given type and code is already cached, as {"hasCached":bool},
     * and runs synchronously on the caller's thread, unlike the load methods. Types without a
     * check here, such as 2 and 3, return false.
     */
    public static String checkCacheState(JSONObject adInfo) {
        boolean cacheFlag = false;
        int adType = adInfo.optInt("adType");
        String adCode = adInfo.optString("adCode");
        // Uses whatever activity is on top at this moment; if the loader comes back null, the
        // answer stays false.
        AppCompatAdCacheLoader cacheLoader = AppCompatAdSdk.getAdManager()
                .createAdCacheLoader(AppCompatLifeCycleManager.getInstance().getLastActivity());
        if (cacheLoader != null) {
            if (adType == 0) {
                cacheFlag = cacheLoader.isCacheFeed(adCode);
            } else if (adType == 1) {
                cacheFlag = cacheLoader.isCacheSplash(adCode);
            } else if (adType == 4) {
                cacheFlag = cacheLoader.isCacheVideo(adCode);
            } else if (adType == 5) {
                cacheFlag = cacheLoader.isCacheFullscreen(adCode);
            } else if (adType == 7) {
                cacheFlag = cacheLoader.isCacheInteractionFull(adCode);
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hasCached", cacheFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Short form for events without an ecpm: it passes null so no ecpm field is written.
     */
    private static void sendAdCallBack(CBCallback cbInfo, String action, String codeId, int code, String msg) {
        sendAdCallBack(cbInfo, action, null, codeId, code, msg);
    }

    /**
     * Every ad event, errors included, goes out on CALLBACK_SUCCESS, so the receiver must read
     * "adAction" to tell them apart; "errCode" is always present. For example, a close with code
     * id "r1" gives {"adAction":"onAdClose","errCode":0,"codeId":"r1"}. A null codeId leaves that
     * field out because org.json drops null values, and an empty message leaves out "errMsg".
     */
    private static void sendAdCallBack(CBCallback cbInfo, String action, String ecpm, String codeId, int code, String msg) {
        if (cbInfo == null) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adAction", action);
            jsonObject.put("errCode", code);
            if (!TextUtils.isEmpty(ecpm)) {
                jsonObject.put("ecpm", ecpm);
            }
            if (!TextUtils.isEmpty(action)) {
                jsonObject.put("codeId", codeId);
            }
            if (!TextUtils.isEmpty(msg)) {
                jsonObject.put("errMsg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cbInfo.Callback(CBCallback.CALLBACK_SUCCESS, jsonObject.toString());
    }

    /**
     * Hands the ad info to the AppCompatCBSplashManager singleton through addLifecycleObserver.
     */
    public static void openActiveAd(JSONObject adInfo) {
        AppCompatCBSplashManager.getInstance().addLifecycleObserver(adInfo);
    }

    public static void openAppRecharge(JSONObject advertCommon, CBCallback cbInfo) {

    }

    /**
     * Sends a GET through the inner API manager, built from "url", "path" and the optional
     * "params" object. A reply goes back as its raw JSON text on CALLBACK_SUCCESS, and a failure
     * as {"errCode":-1,"errMsg":...} on CALLBACK_ERR.
     */
    public static void doGet(JSONObject jsonObject, CBCallback cbInfo) {
        AppCompatSdkInnerApi.getApiManager()
                .getAppCompatDataWithPath(jsonObject.optString("url"),
                        jsonObject.optString("path"),
                        jsonObject.optJSONObject("params"),
                        new AppCompatInnerApiManager.AppCompatRespListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (cbInfo != null) {
                                    cbInfo.Callback(CBCallback.CALLBACK_SUCCESS, response.toString());
                                }
                            }

                            @Override
                            public void onErrorResponse(String msg) {
                                sendFailedCallBack(cbInfo, -1, msg);
                            }
                        });
    }

    /**
     * The POST counterpart of doGet, with the same input keys and the same reply and failure
     * shapes.
     */
    public static void doPost(JSONObject jsonObject, CBCallback cbInfo) {
        AppCompatSdkInnerApi.getApiManager()
                .postAppCompatDataWithPath(jsonObject.optString("url"),
                        jsonObject.optString("path"),
                        jsonObject.optJSONObject("params"),
                        new AppCompatInnerApiManager.AppCompatRespListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (cbInfo != null) {
                                    cbInfo.Callback(CBCallback.CALLBACK_SUCCESS, response.toString());
                                }
                            }

                            @Override
                            public void onErrorResponse(String msg) {
                                sendFailedCallBack(cbInfo, -1, msg);
                            }
                        });
    }

    /**
     * Returns {"isWhite":true} only when AppCompatInnerEventUtil.getTurn() is 0; any other value
     * gives false.
     */
    public static String checkAppStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isWhite", AppCompatInnerEventUtil.getTurn() == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Without a vivo ad config, the app login runs directly. With one, the vivo union SDK is first
     * initialised and its account login must succeed before the same app login runs, so the caller
     * hears only the final login result. A missing activity fails early with errCode -1 and a
     * fixed message.
     */
    public static void bindUser(CBCallback cbInfo) {
        AppCompatVivoAdConfig vivoAdConfig = AppCompatConfigManager.getInstance().getVivoAdConfig();
        if (vivoAdConfig == null) {
            login(cbInfo);
        } else {
            Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
            if (activity == null) {
                sendFailedCallBack(cbInfo, -1, "缺少上下文");
                return;
            }
            // The app id is read from the application's VIVO_UNION_APPID meta-data; an empty or
            // missing value stops the flow before any vivo call is made.
            String appId = AppCompatCommonUtil.getAppMetaData(activity.getApplication(), "VIVO_UNION_APPID");
            if (TextUtils.isEmpty(appId)) {
                sendFailedCallBack(cbInfo, -1, "未配置vivo app id");
                return;
            }
            // Init and login are queued on the UI thread, so bindUser returns before either runs.
            // Logout events are ignored, and a cancelled login is reported as a failure.
            AppCompatThreadUtils.runOnUIThread(() -> {
                VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
                //设置联运sdk的隐私模式
                vivoConfigInfo.setPassPrivacy(true);
                VivoUnionSDK.initSdk(activity.getApplication(), appId, false, vivoConfigInfo);
                VivoUnionHelper.getInstance().login(activity, new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String userName, String openId, String authToken) {
                        login(cbInfo);
                    }

                    @Override
                    public void onVivoAccountLogout(int requestCode) {

                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        sendFailedCallBack(cbInfo, -1, "取消登录");
                    }
                });
            });
        }
    }

    /**
     * On success the payload is the bare openId string, not JSON, so callers must not parse it.
     * Failures use the usual errCode -1 JSON on CALLBACK_ERR.
     */
    private static void login(CBCallback cbInfo) {
        AppCompatAdSdk.getUserManager().login(new AppCompatUserManager.UserListener() {
            @Override
            public void loginSucceed(AppCompatUserInfo userInfo, String openId) {
                if (cbInfo != null) {
                    cbInfo.Callback(CBCallback.CALLBACK_SUCCESS, openId);
                }
            }

            @Override
            public void loginFailed(String msg) {
                sendFailedCallBack(cbInfo, -1, msg);
            }
        });
    }

    /**
     * Opens the given "url" in the web module with type 1. With no activity or no input, the call
     * does nothing and reports nothing.
     */
    public static void openWeb(JSONObject advertCommon) {
        Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
        if (activity != null && advertCommon != null) {
            AppCompatInnerEventUtil.openWebModuleWithType(1, advertCommon.optString("url"), null, activity);
        }
    }

    /**
     * Opens this app's store page with the review-list flag appended.
     */
    public static void openAppEvaluate() {
        openMarket("&showAllReviews=true");
    }

    public static void openAppStore() {
        openMarket("");
    }

    private static void openMarket(String extra) {
        Context context = AppCompatConfigManager.getInstance().getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + context.getPackageName() + extra));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports success right after reloadAdConfig returns, with an empty payload and nothing about
     * the reload's own result.
     */
    public static void reAttribution(CBCallback cbInfo) {
        AppCompatInnerEventUtil.reloadAdConfig();
        if (cbInfo != null) {
            cbInfo.Callback(CBCallback.CALLBACK_SUCCESS, "");
        }
    }

    /**
     * Quits at once through systemExit when there is no activity or no vivo ad config. Otherwise
     * the vivo exit dialog decides: confirm exits, and cancel leaves the game running.
     */
    public static void stopGame() {
        Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
        AppCompatVivoAdConfig vivoAdConfig = AppCompatConfigManager.getInstance().getVivoAdConfig();
        if (activity == null || vivoAdConfig == null) {
            AppCompatLifeCycleManager.getInstance().systemExit();
        } else {
            VivoUnionHelper.getInstance().exit(activity, new VivoExitCallback() {
                @Override
                public void onExitConfirm() {
                    AppCompatLifeCycleManager.getInstance().systemExit();
                }

                @Override
                public void onExitCancel() {

                }
            });
        }
    }

    /**
     * Vibrates for "time" seconds, default 2, converted to milliseconds, e.g. {"time":0.5} gives
     * 500 ms and a null input gives 2000 ms. Without the VIBRATE permission granted, the call does
     * nothing and reports nothing.
     */
    public static void shake(JSONObject advertCommon) {
        double time = 2 * 1e3;
        if (advertCommon != null) {
            time = advertCommon.optDouble("time", 2.0);
            time = time * 1e3;
        }
        if (ContextCompat.checkSelfPermission(AppCompatConfigManager.getInstance().getContext(), Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            Vibrator vibrator = (Vibrator) AppCompatConfigManager.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The cast drops fractions of a millisecond, e.g. a time of 1.2345 s becomes 1234 ms.
            vibrator.vibrate((long) time);
        }
    }

    /**
     * Passes "eventName" and the "params" object to AppCompatSensorsUtil; when "params" is missing
     * or not an object, null is passed in its place.
     */
    public static void track(JSONObject advertCommon) {
        if (advertCommon == null){
            return;
        }
        AppCompatSensorsUtil.track(advertCommon.optString("eventName"), advertCommon.optJSONObject("params"));
    }

    /**
     * Returns the default locale's language and country codes, e.g.
     * {"language":"en","country":"US"}.
     */
    public static String checkStateInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", Locale.getDefault().getLanguage());
            jsonObject.put("country", Locale.getDefault().getCountry());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns {"isOk":bool} from AppCompatNetUtil's connectivity check on the stored context.
     */
    public static String checkNetworkState() {
        JSONObject jsonObject = new JSONObject();
        try {
            boolean netIsOk = AppCompatNetUtil.isNetworkConnected(AppCompatConfigManager.getInstance().getContext());
            jsonObject.put("isOk", netIsOk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reports the allowWithdraw result through the channel alone, CALLBACK_SUCCESS for true and
     * CALLBACK_ERR for false, with an empty payload.
     */
    public static void checkWXState(CBCallback cbInfo) {
        AppCompatWithdrawManager.getInstance().allowWithdraw(result -> {
            cbInfo.Callback(result ? CBCallback.CALLBACK_SUCCESS : CBCallback.CALLBACK_ERR, "");
        });
    }

    /**
     * Starts the withdraw manager's prepare step with the stored context and no listener, so
     * nothing is reported back to the caller.
     */
    public static void bindWX() {
        AppCompatWithdrawManager.getInstance().prepare(AppCompatConfigManager.getInstance().getContext(), null);
    }

    /**
     * Reads a string under "key" from the default MMKV instance and returns it as {"data":...}. A
     * null input throws inside the try and yields "{}", and so does a key with no stored string,
     * because org.json drops null values.
     */
    public static String readData(JSONObject advertCommon) {
        JSONObject jsonObject = new JSONObject();
        try {
            MMKV mmkv = MMKV.defaultMMKV();
            jsonObject.put("data", mmkv.decodeString(advertCommon.optString("key")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Stores "value" as a string under "key" in the default MMKV instance, so readData returns it
     * as a string whatever JSON type it had. A null input is ignored.
     */
    public static void writeData(JSONObject advertCommon) {
        if (advertCommon == null) {
            return;
        }
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.encode(advertCommon.optString("key"), advertCommon.optString("value"));
    }
}
