/*
 * Declares a banner loader that renders into a caller-supplied container and reports show, click,
 * dislike-close and error events; onAdDestroy is its teardown call.
 */
package com.tortaren.sdk.appcompat;

import android.view.ViewGroup;

/**
 * Banner广告
 */
public interface AppCompatBannerAdLoader {

    void loadBannerAd(ViewGroup container, BannerAdListener listener);

    void onAdDestroy();

    interface BannerAdListener {
        void onAdShow();

        void onAdClicked();

        /**
         * 用户通过不喜欢按钮关闭了广告
         */
        void onDislikeClose();

        void onError(int code, String message);
    }
}
