package com.tortaren.sdk.appcompat.tool;

import com.tortaren.sdk.appcompat.view.IAppCompatWebView;

/**
 * 视频广告结束后回调网页的JavaScript（三个网页模块共用）。
 * The call is posted to the web view's thread, so it may come from any thread.
 */
public class AppCompatWebModuleHelper {

    /**
     * 激励视频关闭（QFQ2019桥发起的广告）
     */
    public static void rewardVideoCloseCallback(IAppCompatWebView webView) {
        load(webView, "javascript:QFQ2019.rewardVideoCloseCallback()");
    }

    /**
     * 视频广告关闭（QFQ桥发起的广告）：两个值按原样传给网页，null传为JavaScript的null
     */
    public static void onVideoAdClose(IAppCompatWebView webView, String adCodeId, String ecpm) {
        load(webView, "javascript:QFQ.onVideoAdClose(" + jsString(adCodeId) + "," + jsString(ecpm) + ")");
    }

    /**
     * 视频广告加载或展示失败
     */
    public static void onVideoAdError(IAppCompatWebView webView) {
        load(webView, "javascript:QFQ.onVideoAdError()");
    }

    private static void load(IAppCompatWebView webView, String script) {
        if (webView != null) {
            webView.asyncLoadUrlAction(script);
        }
    }

    /**
     * A JavaScript string literal in single quotes, or null.
     */
    static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "'";
    }
}
