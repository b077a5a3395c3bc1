package com.tortaren.sdk.appcompat.view;

/**
 * 两种WebView（系统与X5）共同的加载接口，供回调网页的JavaScript使用
 */
public interface IAppCompatWebView {

    /**
     * 在当前线程直接加载（须在主线程调用）
     */
    void loadUrlAction(String url);

    /**
     * 投递到WebView所在的主线程再加载，任意线程可调用
     */
    void asyncLoadUrlAction(String url);
}
