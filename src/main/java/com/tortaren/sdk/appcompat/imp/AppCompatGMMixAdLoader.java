/*
 * Shows one ad chosen from a reward-video code and a fullscreen code. If only one code is set,
 * that one is loaded directly. If both are set, loadBoth checks the cache for each, using type 4
 * for the reward-video code and 5 for the fullscreen code, and fetches whichever is missing. Each
 * completion stores its result in a shared field and calls compareResult, which waits until both
 * fields are set, then loads the ad with the higher ECPM, falls back to the one that succeeded, or
 * reports the collected errors. The close result tells the caller which ad was shown and, when
 * both were cached, which other code remains in the cache.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.billy.android.loading.Gloading;
import com.tortaren.sdk.appcompat.AppCompatAdCacheLoader;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatMixAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatCacheResult;
import com.tortaren.sdk.appcompat.model.AppCompatMixAdResult;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatGMMixAdLoader implements AppCompatMixAdLoader {

    private final Handler mHandler;
    private final Activity mActivity;
    private final String rewardVideoCode;
    private final String fullscreenCode;
    /**
     * Collects the error text of both cache attempts during one loadBoth, so a double failure can
     * report both messages in one string.
     */
    private final StringBuilder cacheErrorMsg;

    /**
     * null means that side's cache attempt has not finished yet. A failure is stored as a non-null
     * result whose isSuccess is false.
     */
    private AppCompatCacheResult rewardVideoResult, fullscreenResult;

    /**
     * Wraps the activity with the default Gloading adapter; the overlay is shown only by loadBoth
     * and dismissed by compareResult or the timeout.
     */
    private final Gloading.Holder mHolder;

    public AppCompatGMMixAdLoader(Activity activity, String rewardVideoCode, String fullscreenCode) {
        mHandler = new Handler(Looper.getMainLooper());
        cacheErrorMsg = new StringBuilder();
        mActivity = activity;
        this.rewardVideoCode = rewardVideoCode;
        this.fullscreenCode = fullscreenCode;

        mHolder = Gloading.getDefault().wrap(activity);
    }

    private void showLoading() {
        mHolder.showLoading();
        // The handler runs on the main looper, so the overlay is dismissed on the main thread
        // after 10 seconds even if neither cache attempt has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 10_000L);
    }

    private void hideLoading() {
        mHolder.showLoadSuccess();
    }

    @Override
    public void load(MixAdListener listener) {
        load(listener, false);
    }

    @Override
    public void load(MixAdListener listener, boolean cacheNextAd) {
        // Empty or null codes decide the path: both empty reports error -1 with no ad loaded, one
        // empty loads only the other without comparing, and both set go through loadBoth.
        if (TextUtils.isEmpty(rewardVideoCode) && TextUtils.isEmpty(fullscreenCode)) {
            listener.onError(-1, "广告位代码错误");
        } else if (TextUtils.isEmpty(rewardVideoCode)) {
            loadFullscreen(false, listener, cacheNextAd);
        } else if (TextUtils.isEmpty(fullscreenCode)) {
            loadRewardVideo(false, listener, cacheNextAd);
        } else {
            loadBoth(listener, cacheNextAd);
        }
    }

    private void loadBoth(MixAdListener listener, boolean cacheNextAd) {
        showLoading();
        // Each load decides on its own results and reports only its own failures.
        rewardVideoResult = fullscreenResult = null;
        // Both results and the error text are reset, so values from an earlier call cannot
        // complete this round.
        cacheErrorMsg.setLength(0);
        final AppCompatAdCacheLoader adCacheLoader = AppCompatAdSdk.getAdManager().createAdCacheLoader(mActivity);
        // On a cache hit, compareResult is called at once. It returns early because
        // fullscreenResult is still null, and the decision is made by whichever side finishes
        // last.
        AppCompatCacheResult cacheResult = adCacheLoader.isCacheAd(4, rewardVideoCode);
        if (cacheResult.isSuccess()) {
            rewardVideoResult = cacheResult;
            compareResult(listener, cacheNextAd);
        } else {
            adCacheLoader.cacheVideo(rewardVideoCode, new AppCompatAdCacheLoader.CacheLoadListener() {
                @Override
                public void onError(int code, String message) {
                    // Appends text like "load R1 error:code=3, message=timeout". A second failure
                    // is appended directly after the first, with no separator.
                    cacheErrorMsg.append("load ").append(rewardVideoCode).append(" error:").append("code=").append(code).append(", message=").append(message);
                    rewardVideoResult = new AppCompatCacheResult(false, null);
                    compareResult(listener, cacheNextAd);
                }

                @Override
                public void onSuccess() {
                    // The cache is queried again after a successful fetch so the stored result
                    // carries its ECPM for the comparison.
                    rewardVideoResult = adCacheLoader.isCacheAd(4, rewardVideoCode);
                    compareResult(listener, cacheNextAd);
                }
            });
        }
        // Checked after the reward-video request has been started, so when both codes are already
        // cached the call at 377 is the one that makes the decision.
        cacheResult = adCacheLoader.isCacheAd(5, fullscreenCode);
        if (cacheResult.isSuccess()) {
            fullscreenResult = cacheResult;
            compareResult(listener, cacheNextAd);
        } else {
            adCacheLoader.cacheFullscreen(fullscreenCode, new AppCompatAdCacheLoader.CacheLoadListener() {
                @Override
                public void onError(int code, String message) {
                    cacheErrorMsg.append("load ").append(fullscreenCode).append(" error:").append("code=").append(code).append(", message=").append(message);
                    fullscreenResult = new AppCompatCacheResult(false, null);
                    compareResult(listener, cacheNextAd);
                }

                @Override
                public void onSuccess() {
                    fullscreenResult = adCacheLoader.isCacheAd(5, fullscreenCode);
                    compareResult(listener, cacheNextAd);
                }
            });
        }
    }

    private void compareResult(MixAdListener listener, boolean cacheNextAd) {
        if (rewardVideoResult == null || fullscreenResult == null) {
            // 有一个缓存没完成，先不处理
            return;
        }
        // Reached once per round, when both results are set, so the overlay is hidden before the
        // chosen ad loads.
        hideLoading();
        JSONObject params = new JSONObject();
        if (!rewardVideoResult.isSuccess() && !fullscreenResult.isSuccess()) {
            try {
                params.put("reward_video_result", false);
                params.put("fullscreen_result", false);
                params.put("reward_video_ecpm", 0);
                params.put("fullscreen_ecpm", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both sides failed: no ad is loaded and the listener receives -1 with the
            // concatenated messages.
            listener.onError(-1, cacheErrorMsg.toString());
        } else if (!rewardVideoResult.isSuccess()) {
            try {
                params.put("reward_video_result", false);
                params.put("fullscreen_result", true);
                params.put("reward_video_ecpm", 0);
                params.put("fullscreen_ecpm", fullscreenResult.getEcpm());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the fullscreen side succeeded. It is loaded with false, so the close result
            // names no other cached code.
            loadFullscreen(false, listener, cacheNextAd);
        } else if (!fullscreenResult.isSuccess()) {
            try {
                params.put("reward_video_result", true);
                params.put("fullscreen_result", false);
                params.put("reward_video_ecpm", rewardVideoResult.getEcpm());
                params.put("fullscreen_ecpm", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadRewardVideo(false, listener, cacheNextAd);
        } else {
            double rewardVideoEcpm = rewardVideoResult.getEcpm();
            double fullscreenEcpm = fullscreenResult.getEcpm();

            try {
                params.put("reward_video_result", true);
                params.put("fullscreen_result", true);
                params.put("reward_video_ecpm", rewardVideoEcpm);
                params.put("fullscreen_ecpm", fullscreenEcpm);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A higher reward-video ECPM loads the reward video, and a higher fullscreen ECPM
            // loads the fullscreen ad, for example 12.5 against 8.0 picks the reward video. Either
            // way true is passed because the other ad stays cached.
            int compareTo = Double.compare(rewardVideoEcpm, fullscreenEcpm);
            if (compareTo == 1) {
                loadRewardVideo(true, listener, cacheNextAd);
            } else if (compareTo == -1) {
                loadFullscreen(true, listener, cacheNextAd);
            } else {
                // On equal ECPM, a random choice picks the ad, so either type can be shown.
                boolean isLoadRv = new Random().nextBoolean();
                if (isLoadRv) {
                    loadRewardVideo(true, listener, cacheNextAd);
                } else {
                    loadFullscreen(true, listener, cacheNextAd);
                }
            }
        }
        // The load event is tracked in every branch, including a double failure, after the chosen
        // loader has already been started.
        AppCompatSensorsUtil.track("mix_ad_load", params);
    }

    private void loadFullscreen(boolean hasRewardVideoCache, MixAdListener listener, boolean cacheNextAd) {
        // Each call builds a new slot for the fullscreen code with a 1080×1920 accepted size and
        // the current member id.
        AppCompatAdSlot appCompatAdSlot = new AppCompatAdSlot.Builder()
                .adCode(fullscreenCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatInnerEventUtil.getMemberId())
                .build();
        AppCompatFullScreenAdLoader fullScreenAdLoader = AppCompatAdSdk.getAdManager().createFullScreenAdLoader(appCompatAdSlot, mActivity);
        // If the manager returns no loader, the listener gets -1 and nothing is shown.
        if (fullScreenAdLoader == null) {
            listener.onError(-1, "fullscreen loader is null");
            return;
        }
        fullScreenAdLoader.loadFullScreenAd(new AppCompatFullScreenAdLoader.FullScreenAdListener() {
            @Override
            public void onAdShow(String adCodeId) {
                listener.onAdShow(adCodeId);
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onClick();
            }

            @Override
            public void onAdClose(String adCodeId) {
                // The close result records the code that was really shown and type 5. When the
                // reward video was also cached, that code is added with type 4 so the caller can
                // use it next.
                AppCompatMixAdResult mixAdResult = new AppCompatMixAdResult();
                mixAdResult.setRealShowAdCodeId(adCodeId);
                mixAdResult.setShowAdType(5);
                if (hasRewardVideoCache) {
                    mixAdResult.setCacheAdCode(rewardVideoCode);
                    mixAdResult.setCacheAdType(4);
                }

                listener.onAdClose(mixAdResult);
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        }, cacheNextAd);
    }

    private void loadRewardVideo(boolean hasFullscreenCache, MixAdListener listener, boolean cacheNextAd) {
        // Same slot setup as loadFullscreen, but for the reward-video code.
        AppCompatAdSlot appCompatAdSlot = new AppCompatAdSlot.Builder()
                .adCode(rewardVideoCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatInnerEventUtil.getMemberId())
                .build();
        AppCompatVideoAdLoader videoAdLoader = AppCompatAdSdk.getAdManager().createVideoAdLoader(appCompatAdSlot, mActivity);
        // A missing video loader is reported as -1 and no ad is requested.
        if (videoAdLoader == null) {
            listener.onError(-1, "video loader is null");
            return;
        }
        videoAdLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
            @Override
            public void onRewardVerify() {

            }

            @Override
            public void onError(int code, String message, String channel, String backupChannel) {
                // The channel and backup channel are dropped; the mix listener receives only the
                // code and message.
                listener.onError(code, message);
            }

            @Override
            public void onAdClose(String adCodeId) {
                // Mirrors the fullscreen close: show type 4, plus the fullscreen code with type 5
                // when that ad was cached too.
                AppCompatMixAdResult mixAdResult = new AppCompatMixAdResult();
                mixAdResult.setRealShowAdCodeId(adCodeId);
                mixAdResult.setShowAdType(4);
                if (hasFullscreenCache) {
                    mixAdResult.setCacheAdCode(fullscreenCode);
                    mixAdResult.setCacheAdType(5);
                }
                listener.onAdClose(mixAdResult);
            }

            @Override
            public void onDownloadFailed(int code, String message) {

            }

            @Override
            public void onInstalled() {

            }

            @Override
            public void onAdShow(String adCodeId) {
                listener.onAdShow(adCodeId);
            }

            @Override
            public void onDownloadFinished() {

            }

            @Override
            public void onAdVideoBarClick() {
                listener.onClick();
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        }, cacheNextAd);
    }
}
