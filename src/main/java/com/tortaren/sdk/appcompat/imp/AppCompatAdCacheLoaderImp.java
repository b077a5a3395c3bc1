/*
 * Answers whether an ad is already cached and starts preloads for each ad kind, using the activity
 * given at construction. Each isCache method resolves an ad code to its channel and ad id through
 * AppCompatAdUtil.getAdInfo. It then checks AppCompatAdCacheTrigger's shared static cache for that
 * channel, type and id. Each cache method builds an ad slot, gets the matching loader from
 * AppCompatAdLoaderFactory and, if the loader implements AppCompatAdCacheAbleLoader, forwards its
 * preload result to the caller's listener. Otherwise the listener gets error 500. Every cache
 * method returns this so that calls can be chained.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatAdCacheLoader;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionFullAdLoader;
import com.tortaren.sdk.appcompat.AppCompatNativeFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatCacheResult;
import com.tortaren.sdk.appcompat.tool.AppCompatAdLoaderFactory;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;

/**
 * 广告缓存接口实现类
 *
 */
public class AppCompatAdCacheLoaderImp implements AppCompatAdCacheLoader {
    /**
     * Supplies the screen metrics for the feed width and is passed to every loader that the
     * factory creates.
     */
    private final Activity activity;

    public AppCompatAdCacheLoaderImp(Activity activity) {
        this.activity = activity;
    }

    /**
     * The result of getAdInfo is dereferenced without a check, so a null there throws
     * NullPointerException. A null ad id is replaced before the lookup, because String.format
     * would otherwise write the text null into the key.
     */
    private boolean isCache(String adCode, int adType) {
        AppCompatAdInfo adInfo = AppCompatAdUtil.getAdInfo(adCode, adType);
        String adChannel = adInfo.getChannel();
        String adId = adInfo.getAdId();
        return AppCompatAdCacheTrigger.isCache(adChannel, adType, adId == null ? "" : adId);
    }

    /**
     * Uses the same lookup as isCache, but returns an AppCompatCacheResult that can also carry the
     * cached ad's best eCPM info; the caller passes the raw ad type.
     */
    @Override
    public AppCompatCacheResult isCacheAd(int adType, String adCode) {
        AppCompatAdInfo adInfo = AppCompatAdUtil.getAdInfo(adCode, adType);
        String adChannel = adInfo.getChannel();
        String adId = adInfo.getAdId();
        return AppCompatAdCacheTrigger.isAdCache(adChannel, adType, adId == null ? "" : adId);
    }

    @Override
    public boolean isCacheSplash(String adCode) {
        // Each typed helper passes a fixed ad type that becomes part of the cache key: 1 here, 0
        // for feed and native feed, 4 video, 5 fullscreen, 3 interaction and 7 interaction full.
        return isCache(adCode, 1);
    }

    @Override
    public boolean isCacheFeed(String adCode) {
        return isCache(adCode, 0);
    }

    @Override
    public boolean isCacheNativeFeed(String adCode) {
        // Uses type 0 like isCacheFeed, so a feed and a native feed with the same channel and ad
        // id report the same cache entry.
        return isCache(adCode, 0);
    }

    @Override
    public boolean isCacheVideo(String adCode) {
        return isCache(adCode, 4);
    }

    @Override
    public boolean isCacheFullscreen(String adCode) {
        return isCache(adCode, 5);
    }

    @Override
    public boolean isCacheInteraction(String adCode) {
        return isCache(adCode, 3);
    }

    @Override
    public boolean isCacheInteractionFull(String adCode) {
        return isCache(adCode, 7);
    }

    @Override
    public AppCompatAdCacheLoader cacheFeed(String adCode, final CacheLoadListener listener) {
        try {
            // The accepted width is the screen width minus 76 dp rounded to pixels: at 1080 px and
            // density 3.0, 3.0 * 76 + 0.5 = 228.5 truncates to 228, giving 852. The height is
            // passed as 0.
            int expressViewAcceptedWidth = activity.getResources().getDisplayMetrics().widthPixels
                    - (int) (activity.getResources().getDisplayMetrics().density * 76.0F + 0.5F);
            AppCompatFeedAdLoader feedAdLoader = AppCompatAdLoaderFactory.createFeedAdLoader(
                    new AppCompatAdSlot.Builder()
                            .adCode(adCode)
                            .adViewAcceptedSize(expressViewAcceptedWidth, 0)
                            .build(),
                    activity
            );

            // Only loaders that implement AppCompatAdCacheAbleLoader can preload. The wrapper
            // forwards onError and onSuccess unchanged and tolerates a null listener.
            if (feedAdLoader instanceof AppCompatAdCacheAbleLoader) {
                ((AppCompatAdCacheAbleLoader) feedAdLoader).preloadAd(new IAppCompatAdCacheListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (listener != null) listener.onError(code, message);
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) listener.onSuccess();
                    }
                });
            } else {
                // Loaders without preload support report code 500 with a not-implemented message;
                // 500 is not one of the AppCompatExceptionConfig codes.
                if (listener != null) listener.onError(500, "未实现缓存加载");
            }

        } catch (Throwable tr) {
            //ignore
        }
        // Any Throwable from the metrics, the factory or preloadAd is swallowed above, and then
        // the listener gets no callback at all. The video, fullscreen and interaction variants
        // have no such guard, so their exceptions reach the caller.
        return this;
    }

    @Override
    public AppCompatAdCacheLoader cacheNativeFeed(String adCode, final CacheLoadListener listener) {
        try {
            // Uses the same 76 dp inset and flow as cacheFeed; only the factory method and the
            // loader type differ.
            int expressViewAcceptedWidth = activity.getResources().getDisplayMetrics().widthPixels
                    - (int) (activity.getResources().getDisplayMetrics().density * 76.0F + 0.5F);
            AppCompatNativeFeedAdLoader feedAdLoader = AppCompatAdLoaderFactory.createNativeFeedAdLoader(
                    new AppCompatAdSlot.Builder()
                            .adCode(adCode)
                            .adViewAcceptedSize(expressViewAcceptedWidth, 0)
                            .build(),
                    activity
            );

            if (feedAdLoader instanceof AppCompatAdCacheAbleLoader) {
                ((AppCompatAdCacheAbleLoader) feedAdLoader).preloadAd(new IAppCompatAdCacheListener() {
                    @Override
                    public void onError(int code, String message) {
                        if (listener != null) listener.onError(code, message);
                    }

                    @Override
                    public void onSuccess() {
                        if (listener != null) listener.onSuccess();
                    }
                });
            } else {
                if (listener != null) listener.onError(500, "未实现缓存加载");
            }

        } catch (Throwable tr) {
            //ignore
        }
        return this;
    }

    @Override
    public AppCompatAdCacheLoader cacheVideo(String adCode, final CacheLoadListener listener) {
        // Video asks for a fixed 1080 x 1920 slot whatever the real screen size is; fullscreen and
        // interaction full do the same.
        AppCompatVideoAdLoader videoAdLoader = AppCompatAdLoaderFactory.createVideoAdLoader(
                new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build(),
                activity
        );

        if (videoAdLoader instanceof AppCompatAdCacheAbleLoader) {
            ((AppCompatAdCacheAbleLoader) videoAdLoader).preloadAd(new IAppCompatAdCacheListener() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null) listener.onError(code, message);
                }

                @Override
                public void onSuccess() {
                    if (listener != null) listener.onSuccess();
                }
            });
        } else {
            if (listener != null) listener.onError(500, "未实现缓存加载");
        }
        return this;
    }

    @Override
    public AppCompatAdCacheLoader cacheFullscreen(String adCode, final CacheLoadListener listener) {
        AppCompatFullScreenAdLoader fullScreenAdLoader = AppCompatAdLoaderFactory.createFullScreenAdLoader(
                new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build(),
                activity
        );

        if (fullScreenAdLoader instanceof AppCompatAdCacheAbleLoader) {
            ((AppCompatAdCacheAbleLoader) fullScreenAdLoader).preloadAd(new IAppCompatAdCacheListener() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null) listener.onError(code, message);
                }

                @Override
                public void onSuccess() {
                    if (listener != null) listener.onSuccess();
                }
            });
        } else {
            if (listener != null) listener.onError(500, "未实现缓存加载");
        }
        return this;
    }

    @Override
    public AppCompatAdCacheLoader cacheInteraction(String adCode, CacheLoadListener listener) {
        // Interaction slots set interactionType(1) and give no accepted view size.
        AppCompatInteractionAdLoader interactionAdLoader = AppCompatAdLoaderFactory.createInteractionAdLoader(
                new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .interactionType(1)
                        .build(),
                activity
        );

        if (interactionAdLoader instanceof AppCompatAdCacheAbleLoader) {
            ((AppCompatAdCacheAbleLoader) interactionAdLoader).preloadAd(new IAppCompatAdCacheListener() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null) listener.onError(code, message);
                }

                @Override
                public void onSuccess() {
                    if (listener != null) listener.onSuccess();
                }
            });
        } else {
            if (listener != null) listener.onError(500, "未实现缓存加载");
        }

        return this;
    }

    @Override
    public AppCompatAdCacheLoader cacheInteractionFull(String adCode, CacheLoadListener listener) {
        AppCompatInteractionFullAdLoader interactionFullAdLoader = AppCompatAdLoaderFactory.createInteractionFullAdLoader(
                new AppCompatAdSlot.Builder()
                        .adCode(adCode)
                        .adViewAcceptedSize(1080, 1920)
                        .build(),
                activity
        );

        if (interactionFullAdLoader instanceof AppCompatAdCacheAbleLoader) {
            ((AppCompatAdCacheAbleLoader) interactionFullAdLoader).preloadAd(new IAppCompatAdCacheListener() {
                @Override
                public void onError(int code, String message) {
                    if (listener != null) listener.onError(code, message);
                }

                @Override
                public void onSuccess() {
                    if (listener != null) listener.onSuccess();
                }
            });
        } else {
            if (listener != null) listener.onError(500, "未实现缓存加载");
        }
        return this;
    }

    @Override
    public AppCompatAdCacheLoader cacheSplash(String adCode, CacheLoadListener listener) {
        // Splash has no preload path: a non-null listener always gets error 500 synchronously, and
        // nothing is loaded.
        if (listener != null) listener.onError(500, "未实现缓存加载");
        return this;
    }
}
