/*
 * Provides the two broadcast receivers a web page registers, and turns each broadcast into a
 * JavaScript call on that page's web view. Both inner classes share the outer object's weak web
 * view reference and the JS interface. The interface's shareResultCallback and shareOpt are filled
 * when the page starts a share. Every text value passed to the script goes through jsString, so it
 * arrives as a quoted JavaScript string.
 */
package com.tortaren.sdk.appcompat.receive.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tortaren.sdk.appcompat.js.AppCompatJsInterface;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.service.AppCompatDownloadApkService;
import com.tortaren.sdk.appcompat.view.IAppCompatWebView;

import java.lang.ref.WeakReference;

/**
 * 网页模块的本地广播接收：把下载进度和微信分享结果交给网页的JavaScript。
 * The web pages register both receivers with LocalBroadcastManager and unregister them when they
 * close.
 */
public class AppCompatCallbackReceive {

    /**
     * Extra of the share result broadcast ("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE"): the
     * share's result code, 0 for success as in WeChat's responses.
     */
    public static final String EXTRA_SHARE_ERR_CODE = "errCode";

    /**
     * Weak so that a receiver still registered does not keep a closed page's web view alive. Calls
     * made after the view is collected are dropped without error.
     */
    private final WeakReference<IAppCompatWebView> webViewRef;
    private final AppCompatJsInterface event;

    public AppCompatCallbackReceive(IAppCompatWebView webView, AppCompatJsInterface event) {
        this.webViewRef = new WeakReference<>(webView);
        this.event = event;
    }

    private void callJs(String script) {
        IAppCompatWebView webView = webViewRef.get();
        if (webView != null) {
            webView.asyncLoadUrlAction(script);
        }
    }

    /**
     * Backslashes are escaped first so the backslashes added for quotes and newlines are not
     * doubled again. For example it's becomes 'it\'s', and null becomes the bare literal null.
     */
    private static String jsString(String value) {
        if (value == null) {
            return "null";
        }
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "'";
    }

    /**
     * 下载进度（AppCompatDownloadApkService的广播）：
     * QFQ2019.onDownloadProgress(url, name, progress)，progress为0-100
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A broadcast without the model extra is ignored. progress is inserted as a bare
            // number, not as a quoted string.
            AppCompatDownloadModel model = intent.getParcelableExtra(AppCompatDownloadApkService.EXTRA_APP_INFO);
            if (model == null) {
                return;
            }
            callJs("javascript:QFQ2019.onDownloadProgress(" + jsString(model.pkUrl) + ","
                    + jsString(model.pkName) + "," + model.progress + ")");
        }
    }

    /**
     * 微信分享结果：调用网页分享时传入的回调，参数为结果码和分享时的opt
     */
    public class WxShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || event == null) {
                return;
            }
            String callback = event.shareResultCallback;
            if (callback == null || callback.length() == 0) {
                return;
            }
            // A missing extra gives -1. The code is passed as a quoted string, so success arrives
            // in the page as '0'.
            int code = intent.getIntExtra(EXTRA_SHARE_ERR_CODE, -1);
            callJs("javascript:" + callback + "(" + jsString(String.valueOf(code)) + "," + jsString(event.shareOpt) + ")");
            // One result per share call.
            event.shareResultCallback = null;
        }
    }
}
