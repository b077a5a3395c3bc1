/*
 * Receives the events of a rewarded video ad, from playback and reward verification to clicks,
 * skips and landing-page close. Playback errors carry two integers, and load failures carry a code
 * and message.
 */
package com.tortaren.sdk.appcompat.listener;

public interface IAppCompatKsAdListener {

    /**
     * 播放开始回调
     */
    void onVideoPlayStart();

    /**
     * 播放错误回调
     */
    void onVideoPlayError(int what, int extra);

    /**
     * 播放结束回调
     */
    void onVideoPlayEnd();

    /**
     * 激励验证通过回调
     */
    void onRewardVerify();

    /**
     * 激励加载失败回调
     */
    void onError(int code, String msg);

    /**
     * 广告点击回调
     */
    void onAdClicked();

    /**
     * 广告跳过回调
     */
    void onSkippedVideo();

    /**
     * 落地页关闭回调
     */
    void onPageDismiss();
}
