/*
 * A Tencent X5 WebView set up for page loading that hands file downloads to a download helper. It
 * keeps an attached SwipeRefreshLayout enabled only while scrolled to the top, and shows a network
 * error view for some main-page load failures. The host calls setSwipeRefreshLayout and assigns
 * the public errorView. errorView must be set before handleWebViewLoadError runs, since that
 * method uses it without a null check. loadUrlAction and asyncLoadUrlAction implement
 * IAppCompatWebView, and the async form posts the load to the view's message queue.
 */
package com.tortaren.sdk.appcompat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.utils.AppCompatDownloadUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatNetUtil;

public class AppCompatBaseX5WebView extends WebView
        implements IAppCompatWebView {

    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isDragRefresh;//是否支持拖拽刷新
    public AppCompatNetErrorView errorView;


    public AppCompatBaseX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webviewSetting();
    }

    public AppCompatBaseX5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        webviewSetting();
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout, boolean isDragRefresh) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.isDragRefresh = isDragRefresh;
        // Applied at once so the initial state matches the flag before the first scroll callback.
        swipeRefreshLayout.setEnabled(isDragRefresh);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout == null) return;
        // Refresh is enabled only at scroll offset 0. At scrollY 80, for example, it is disabled,
        // so a downward drag scrolls the page back up instead of refreshing it.
        if (getScrollY() == 0 && isDragRefresh) {
            swipeRefreshLayout.setEnabled(true);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private void webviewSetting() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        // The X5 settings take plain numbers here, with their meaning given by the trailing
        // comments.
        settings.setCacheMode(-1);// 默认缓存模式
        settings.setMixedContentMode(1);// 不允许混合内容
        settings.setBlockNetworkImage(false);

        commonDownloadListener();
    }


    private void commonDownloadListener(){
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download is passed on by URL alone; the user agent, content disposition,
                // MIME type and length are ignored.
                AppCompatDownloadUtil.downloadWithNotResult(getContext(), url);
            }
        });
    }
    public void handleWebViewLoadError(Context context, int errorCode, String failingUrl) {
        // Only failures of the page's original URL are handled, so failed images or scripts do not
        // replace the page with the error view.
        if (!TextUtils.equals(failingUrl, getOriginalUrl())) return;

        // With no network, the offline image and message are shown for any error code.
        if (!AppCompatNetUtil.isNetworkConnected(context)) {
            errorView.setVisibility(View.VISIBLE);
            errorView.netErrorIv.setImageDrawable(context.getResources().getDrawable(R.drawable.qfq_web_error));
            errorView.netErrorTv.setText("您的手机网络不太顺畅哦~");
        } else {
            /**ERROR_AUTHENTICATION(-4)：用户认证失败
               ERROR_CONNECT(-6)：连接到服务器失败
               ERROR_IO(-7)：读写服务器失败
               ERROR_TIMEOUT(-8)：连接超时
             * 以上情况显示加载失败的错误页
             */
            if (errorCode == -4 || errorCode == -8 || errorCode == -6
                    || errorCode == -7) {
                // Other error codes leave the error view unchanged, so an error view already shown
                // stays visible.
                errorView.setVisibility(View.VISIBLE);
                errorView.netErrorIv.setImageDrawable(context.getResources().getDrawable(R.drawable.qfq_web_404));
                errorView.netErrorTv.setText("数据加载失败了~");
            }
        }
    }

    @Override
    public void loadUrlAction(String url) {
        this.loadUrl(url);
    }

    @Override
    public void asyncLoadUrlAction(String url) {
        // The load is deferred through the view's message queue, so it runs on the UI thread after
        // the current work finishes.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }


}
