/*
 * Pairs each ad kind with a boolean cache check and a preload request, both keyed by ad code; the
 * generic isCacheAd takes an int ad type instead. Preload outcomes arrive only through
 * CacheLoadListener.
 */
package com.tortaren.sdk.appcompat;

import com.tortaren.sdk.appcompat.model.AppCompatCacheResult;

/**
 * 广告缓存：按广告位预加载各类广告，并查询缓存状态。cache 方法返回自身，便于链式调用。
 */
public interface AppCompatAdCacheLoader {

    /**
     * 查询缓存，并带出缓存广告的 eCPM
     */
    AppCompatCacheResult isCacheAd(int adType, String adCode);

    boolean isCacheSplash(String adCode);

    boolean isCacheFeed(String adCode);

    boolean isCacheNativeFeed(String adCode);

    boolean isCacheVideo(String adCode);

    boolean isCacheFullscreen(String adCode);

    boolean isCacheInteraction(String adCode);

    boolean isCacheInteractionFull(String adCode);

    /**
     * Returns the loader rather than a result. Whether the preload worked is known only when the
     * listener's onSuccess or onError fires.
     */
    AppCompatAdCacheLoader cacheFeed(String adCode, CacheLoadListener listener);

    AppCompatAdCacheLoader cacheNativeFeed(String adCode, CacheLoadListener listener);

    AppCompatAdCacheLoader cacheVideo(String adCode, CacheLoadListener listener);

    AppCompatAdCacheLoader cacheFullscreen(String adCode, CacheLoadListener listener);

    AppCompatAdCacheLoader cacheInteraction(String adCode, CacheLoadListener listener);

    AppCompatAdCacheLoader cacheInteractionFull(String adCode, CacheLoadListener listener);

    AppCompatAdCacheLoader cacheSplash(String adCode, CacheLoadListener listener);

    /**
     * 缓存结果回调（不继承 IAppCompatAdCacheListener：缓存触发器用 instanceof 区分两者）
     */
    interface CacheLoadListener {
        void onSuccess();

        /**
         * Called with a code and message when the preload fails.
         */
        void onError(int code, String message);
    }
}
