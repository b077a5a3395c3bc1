package com.tortaren.sdk.appcompat;

import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;

/**
 * 支持预加载（缓存）的广告加载器
 */
public interface AppCompatAdCacheAbleLoader {

    /**
     * 预加载一条广告放入缓存，不展示
     */
    void preloadAd(IAppCompatAdCacheListener listener);
}
