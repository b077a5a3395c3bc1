package com.tortaren.sdk.appcompat.activity.base;

import android.app.Activity;

/**
 * H5 页面容器（AppCompatWebViewActivity、AppCompatX5WebViewActivity、AppCompatWebViewFragment）
 * 对 JS 桥（QFQ、QFQ2019）提供的能力。
 */
public interface AppCompatWebViewModule {

    /**
     * 承载页面的 Activity，JS 桥用它打开页面、弹窗和广告。
     */
    Activity getWebViewModuleActivity();

    /**
     * 页面配置（AppCompatPageConfig 的 json），由 H5 的 setupWebPageConfig 传入。
     */
    void updatePageState(String pageConfig);

    /**
     * 先弹出视频引导弹窗（type 1 或 2），再拉起视频广告。
     */
    void pullVideoWithDialog(int type, String json);

    /**
     * H5 页面准备完成。
     */
    void onQfqReady();

    /**
     * 广告未就绪时，视频广告按已关闭回调给 H5。
     */
    void rewardVideoCloseCallback();

    void onVideoAdClose(String adCodeId, String ecpm);

    void onVideoAdError();
}
