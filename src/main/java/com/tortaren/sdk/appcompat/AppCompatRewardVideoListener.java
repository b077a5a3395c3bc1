/*
 * Three callbacks with no arguments, so none of them carries reward or error detail.
 */
package com.tortaren.sdk.appcompat;

/**
 * AppCompatAdManager.openRewardVideo 的回调
 */
public interface AppCompatRewardVideoListener {

    void onVideoShow();

    /**
     * 关闭或跳过视频
     */
    void onVideoClose();

    void onVideoError();
}
