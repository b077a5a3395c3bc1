/*
 * Declares a feed ad loader that renders into a container. The two-argument load says nothing
 * about caching, while the three-argument form passes cacheNext explicitly.
 */
package com.tortaren.sdk.appcompat;

import android.view.ViewGroup;

/**
 * 信息流广告
 */
public interface AppCompatFeedAdLoader {

    void loadFeedAd(ViewGroup container, FeedAdListener listener);

    /**
     * @param cacheNext 展示后是否缓存下一条（可缓存的加载器使用，其他实现可以忽略）
     */
    void loadFeedAd(ViewGroup container, FeedAdListener listener, boolean cacheNext);

    void onAdDestroy();

    interface FeedAdListener {
        void onAdShow();

        void onAdClicked();

        void onError(int code, String message);
    }
}
