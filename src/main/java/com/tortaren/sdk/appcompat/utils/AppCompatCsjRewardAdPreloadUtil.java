/*
 * Loads reward and full-screen videos through the ad SDK's TTAdManager. Each result either goes
 * straight to the caller's listener or, for a listener-less preload, is kept in one of two
 * concurrent maps, one ad per ad id. A preload is skipped while an ad for that id is kept or a
 * preload of the same type and id is pending, and both load callbacks clear the pending key, on
 * success or error. getVideoAd and getFullScreenVideoAd remove what they return. Errors, including
 * an uninitialized SDK or an empty id, reach only a listener of the subtype that matches the type.
 */
package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tortaren.sdk.appcompat.listener.IAppCompatCsjFullScreenAdLoadListener;
import com.tortaren.sdk.appcompat.listener.IAppCompatCsjVideoAdLoadListener;
import com.tortaren.sdk.appcompat.listener.IAppCompatVideoAdLoadListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.manager.AppCompatLifeCycleManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 穿山甲激励视频（类型4）与全屏视频（类型5）的预加载，按广告id各存一个。
 * loadAd with a listener hands the loaded ad straight to it (the caller shows it at once); without
 * a listener the ad is kept until getVideoAd / getFullScreenVideoAd takes it. A kept ad is handed
 * out once only.
 */
public class AppCompatCsjRewardAdPreloadUtil {

    /**
     * These are the only type codes loadAd accepts; any other value makes it return without a
     * callback.
     */
    private static final int TYPE_REWARD = 4;
    private static final int TYPE_FULL_SCREEN = 5;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppCompatCsjRewardAdPreloadUtil instance;

    /**
     * Kept ads keyed by ad id; a listener-less load for an id already present here returns early,
     * so each id holds at most one ad per type.
     */
    private final Map<String, TTRewardVideoAd> rewardAds = new ConcurrentHashMap<>();
    private final Map<String, TTFullScreenVideoAd> fullScreenAds = new ConcurrentHashMap<>();
    /**
     * Preloads in flight, keyed by type and ad id, so a second preload of the same ad waits for
     * the first instead of requesting again.
     */
    private final Set<String> preloading = ConcurrentHashMap.newKeySet();

    private AppCompatCsjRewardAdPreloadUtil() {
    }

    public static AppCompatCsjRewardAdPreloadUtil getInstance() {
        if (instance == null) {
            synchronized (AppCompatCsjRewardAdPreloadUtil.class) {
                if (instance == null) {
                    instance = new AppCompatCsjRewardAdPreloadUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 取出预加载好的激励视频，没有时为null
     */
    public TTRewardVideoAd getVideoAd(AppCompatAdInfo adInfo) {
        if (adInfo == null || AppCompatCommonUtil.isEmptyString(adInfo.getAdId())) {
            return null;
        }
        // remove rather than get means the next call for the same id returns null until another
        // preload finishes.
        return rewardAds.remove(adInfo.getAdId());
    }

    /**
     * 取出预加载好的全屏视频，没有时为null
     */
    public TTFullScreenVideoAd getFullScreenVideoAd(AppCompatAdInfo adInfo) {
        if (adInfo == null || AppCompatCommonUtil.isEmptyString(adInfo.getAdId())) {
            return null;
        }
        return fullScreenAds.remove(adInfo.getAdId());
    }

    /**
     * 加载激励（type 4）或全屏（type 5）视频
     *
     * @param listener an IAppCompatCsjVideoAdLoadListener for type 4 or an
     *                 IAppCompatCsjFullScreenAdLoadListener for type 5, which receives the ad; null
     *                 to preload and keep it
     */
    public void loadAd(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, int type, IAppCompatVideoAdLoadListener listener) {
        // An unknown type returns silently even when a listener is given, since notifyError only
        // matches types 4 and 5.
        if (type != TYPE_REWARD && type != TYPE_FULL_SCREEN) {
            return;
        }
        final String adId = adInfo == null ? null : adInfo.getAdId();
        TTAdManager adManager = AppCompatConfigManager.getInstance().getTtAdManager();
        if (adManager == null || AppCompatCommonUtil.isEmptyString(adId)) {
            // Both early failures report code -1; when both apply, the uninitialized SDK message
            // wins.
            notifyError(type, listener, -1, adManager == null ? "sdk is uninitialized" : "ad id is empty");
            return;
        }
        if (listener == null) {
            // Nothing to do while an ad is kept or already on its way.
            boolean kept = type == TYPE_REWARD ? rewardAds.containsKey(adId) : fullScreenAds.containsKey(adId);
            // Set.add returns false when the key is present, so the check and the claim are one
            // atomic step: two preloads of reward id "x" both add "4:x" and only the first goes
            // on.
            if (kept || !preloading.add(type + ":" + adId)) {
                return;
            }
        }
        // getLoadContext prefers a live activity and falls back to the application context.
        TTAdNative adNative = adManager.createAdNative(getLoadContext());
        // The requested image size is fixed at 1080x1920 whatever the orientation; without an
        // adSlot the user id is null and the orientation portrait.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setUserID(adSlot == null ? null : adSlot.getUserId())
                // 0 is portrait (1), anything else landscape (2), as in the GroMore loaders.
                .setOrientation(adSlot == null || adSlot.getOrientation() == 0 ? 1 : 2)
                .build();
        if (type == TYPE_REWARD) {
            adNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // The pending key is cleared before notifying, so a new preload started from
                    // inside the error callback is not rejected as a duplicate.
                    preloading.remove(TYPE_REWARD + ":" + adId);
                    notifyError(TYPE_REWARD, listener, code, message);
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    preloading.remove(TYPE_REWARD + ":" + adId);
                    // A listener of the other subtype gets nothing, and the ad is not kept either
                    // because the listener is non-null.
                    if (listener instanceof IAppCompatCsjVideoAdLoadListener) {
                        ((IAppCompatCsjVideoAdLoadListener) listener).onRewardVideoAdLoad(ad);
                    } else if (listener == null && ad != null) {
                        // Only preloads store the ad; a null ad is dropped, and since the pending
                        // key is already gone a later preload can try again.
                        rewardAds.put(adId, ad);
                    }
                }

                @Override
                public void onRewardVideoCached() {
                }
            });
        } else {
            adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Same ordering as the reward branch: the key is cleared before any listener
                    // runs.
                    preloading.remove(TYPE_FULL_SCREEN + ":" + adId);
                    notifyError(TYPE_FULL_SCREEN, listener, code, message);
                }

                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    preloading.remove(TYPE_FULL_SCREEN + ":" + adId);
                    if (listener instanceof IAppCompatCsjFullScreenAdLoadListener) {
                        ((IAppCompatCsjFullScreenAdLoadListener) listener).onFullScreenVideoAdLoad(ad);
                    } else if (listener == null && ad != null) {
                        // Stored only for a listener-less preload with a non-null ad, as in the
                        // reward branch.
                        fullScreenAds.put(adId, ad);
                    }
                }

                @Override
                public void onFullScreenVideoCached() {
                }
            });
        }
    }

    /**
     * Calls the error method of the listener subtype matching type; a null or mismatched listener
     * is ignored, so a failed preload leaves only the cleared pending key behind.
     */
    private static void notifyError(int type, IAppCompatVideoAdLoadListener listener, int code, String message) {
        if (type == TYPE_REWARD && listener instanceof IAppCompatCsjVideoAdLoadListener) {
            ((IAppCompatCsjVideoAdLoadListener) listener).onRewardVideoAdLoadOnError(code, message);
        } else if (type == TYPE_FULL_SCREEN && listener instanceof IAppCompatCsjFullScreenAdLoadListener) {
            ((IAppCompatCsjFullScreenAdLoadListener) listener).onFullScreenVideoAdLoadOnError(code, message);
        }
    }

    /**
     * The foreground activity when there is one, else the application context.
     */
    private static Context getLoadContext() {
        Activity activity = AppCompatLifeCycleManager.getInstance().getLastActivity();
        // A finishing activity is passed over in favour of the context held by
        // AppCompatConfigManager.
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return AppCompatConfigManager.getInstance().getContext();
    }
}
