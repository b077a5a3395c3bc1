/*
 * Shows one web page in a custom X5-based WebView and lets that page drive the activity through
 * two JavaScript bridge objects, which reach back into it through the AppCompatWebViewModule
 * methods. onCreate reads a JSON page config and a start URL from the saved state or the intent,
 * then picks a layout, binds views and applies toolbar and status-bar settings. It then registers
 * local broadcast receivers and notification listeners keyed by the MD5 of the start URL, and only
 * then loads the page. Replies to the page go back as "javascript:" URLs or evaluateJavascript
 * calls on the UI thread, and file-chooser results are handed to the page's pending callbacks.
 * finishAction and onDestroy share the hasFinished flag, so listener removal runs once.
 */
package com.tortaren.sdk.appcompat.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatBaseActivity;
import com.tortaren.sdk.appcompat.activity.base.AppCompatWebViewModule;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog1Activity;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog2Activity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.js.AppCompatJsInterface;
import com.tortaren.sdk.appcompat.js.AppCompatJsInterface2;
import com.tortaren.sdk.appcompat.listener.IAppCompatRunningCheck;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatPageConfig;
import com.tortaren.sdk.appcompat.model.AppCompatWebViewConfig;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialog2Model;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialogModel;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatRunningInfo;
import com.tortaren.sdk.appcompat.receive.callback.AppCompatCallbackReceive;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.tool.AppCompatWeakHandler;
import com.tortaren.sdk.appcompat.tool.AppCompatWebModuleHelper;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatRunningAppCheck;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;
import com.tortaren.sdk.appcompat.view.AppCompatBaseX5WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Implements AppCompatWebViewModule so the bridge objects, built with this activity, can update
 * the page state and trigger video dialogs. It implements IAppCompatRunningCheck so the
 * running-app check can report back through callbackAction.
 */
public class AppCompatX5WebViewActivity extends AppCompatBaseActivity implements AppCompatWebViewModule, IAppCompatRunningCheck {
    /**
     * Custom view that also owns errorView and the swipe-refresh hookup; it stays null until
     * initLayout runs, which is why onResume and onDestroy test it.
     */
    private AppCompatBaseX5WebView webView;
    private RelativeLayout toolbarRl;
    private ImageView backIv;
    private ImageView closeIv;
    private ImageView refreshIv;
    private TextView titleTv;
    /**
     * This AppCompatJsInterface is exposed to the page as "QFQ2019" and is also handed to the
     * broadcast receivers in initReceiver.
     */
    private AppCompatJsInterface qfq2019Interface;
    /**
     * This AppCompatJsInterface2 is exposed to the page as "QFQ" and is used to start the video
     * ads scheduled in pullVideoWithDialog.
     */
    private AppCompatJsInterface2 qfqInterface;
    private Context context;
    /**
     * Carries the delayed auto-hide of the loading GIF and the delayed video-ad calls.
     */
    private AppCompatWeakHandler handler;

    /**
     * Created lazily the first time the loader is shown, then reused for every later show.
     */
    private GifDrawable animationDrawable;

    /**
     * Becomes true on the first onQfqReady; after that, every onResume calls the page's onShow().
     */
    private boolean pageReady = false;
    /**
     * Set by finishAction so that turning off JavaScript and removing listeners happen once;
     * onDestroy checks it before calling removeListener.
     */
    private boolean hasFinished = false;

    /**
     * MD5 of fromUrl, used as the listener key and as a suffix for the background and
     * popwindow-finish keys; it stays null when fromUrl is empty.
     */
    private String mNotificationName;
    /**
     * Last Referer header seen by shouldInterceptRequest; it is replayed on same-host navigations
     * in shouldOverrideUrlLoading.
     */
    private String mReffer;
    private SwipeRefreshLayout swipeRefreshLayout;

    public WebView getWebView() {
        return webView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Runs at the end of initLayout, after webView is bound and before loadUrl, so both objects
     * exist when the first page loads; the JS names are the ones the injected scripts below call.
     */
    protected void initJsEvent() {
        webView.addJavascriptInterface(qfqInterface, "QFQ");
        webView.addJavascriptInterface(qfq2019Interface, "QFQ2019");
    }

    /**
     * Start URL; when it is empty, onCreate finishes at once, and its host decides which links
     * stay inside this WebView.
     */
    private String fromUrl;

    /**
     * Parsed page config; it is null when no config JSON was supplied, and updatePageState(String)
     * replaces it at runtime.
     */
    private AppCompatPageConfig model;

    /**
     * Only the title and URL come from the caller; orientation, buttons (back only), toolbar
     * status and status-bar colour are fixed here. The config is turned into the JSON that
     * initModel reads, and the URL is also passed on its own as fromUrl.
     */
    public static void startActivity(Activity activity, AppCompatWebViewConfig config) {
        Intent intent = new Intent();

        AppCompatWebViewConfig.Builder builder = new AppCompatWebViewConfig.Builder();
        builder.title(AppCompatStringUtil.isStringEmpty(config.getTitle()) ? "" : config.getTitle()).url(config.getUrl()).orientation(1)
                .hasRefresh(false).hasBack(true).hasClose(false).toolbarStatus(1).statusBarColor("#ee4235");

        // These extra keys must match the ones read in initModel.
        intent.putExtra("ext_webView_pageconfig", AppCompatEventUtil.toPageConfig(builder.build()));
        intent.putExtra("ext_webView_from_url", config.getUrl());

        intent.setClass(activity, AppCompatX5WebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        qfq2019Interface = new AppCompatJsInterface(this);
        qfqInterface = new AppCompatJsInterface2(this);
        handler = new AppCompatWeakHandler();
        // Must come before the empty-URL check, because it is what fills fromUrl.
        initModel(savedInstanceState);

        if (AppCompatCommonUtil.isEmptyString(this.fromUrl)) {
            finish();
            return;
        }

        // The enter transition is set here, before the content view is inflated.
        initEnterAnim();
        initContentView();
        initLayout();
        // Needs the views bound by initLayout, so it cannot move above it.
        updatePageState(model);
        // After a restore, a missing token closes the activity; finish() only schedules the close,
        // so the setup below still runs.
        if (savedInstanceState != null && AppCompatConfigManager.getInstance().getToken() == null) {
            finish();
        }

        // Receivers and listeners are set up before loadUrl so broadcasts and notifications can
        // reach the page from its first load.
        initReceiver();
        registerMessageListener();
        loadUrl();
    }

    /**
     * A config with a toolbar selects the broswer2 layout; no toolbar, or no config at all,
     * selects the other one. Both layouts must contain every ID looked up in initLayout.
     */
    private void initContentView() {
        if (model != null && model.getToolbar() != null) {
            setContentView(R.layout.qfq_activity_broswer2_x5);
        } else {
            setContentView(R.layout.qfq_activity_broswer_x5);
        }
    }

    private void loadUrl() {
        webView.loadUrl(fromUrl);
    }

    /**
     * Registers nothing when fromUrl is empty, and then mNotificationName stays null.
     */
    private void registerMessageListener() {
        if (!AppCompatCommonUtil.isEmptyString(this.fromUrl)) {
            mNotificationName = AppCompatMD5Util.md5(this.fromUrl);
            AppCompatNotifyMessageManager.getInstance().addListener(mNotificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
                @Override
                public void receiveMessage(String message) {
                    // JSONObject.quote turns each value into an escaped JS string literal, and
                    // String.valueOf turns null into the text null. For example, the message ok
                    // produces QFQ.onDialogButtonClick("ok", "...start URL...").
                    webView.evaluateJavascript("QFQ.onDialogButtonClick(" + JSONObject.quote(String.valueOf(message)) + ","
                            + JSONObject.quote(String.valueOf(fromUrl)) + ")", null);
                }
            });
            // A second listener under a prefixed key lets the page know the app went to the
            // background.
            AppCompatNotifyMessageManager.getInstance().addListener("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
                @Override
                public void receiveMessage(String message) {
                    webView.loadUrl("javascript:QFQ2019.onQFQInBackground()");
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the WebView; onShow() is sent only after the page has reported
        // ready, so the first onShow comes from onQfqReady.
        if (webView != null) {
            webView.onResume();
            if (pageReady) {
                webView.loadUrl("javascript:onShow()");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key handling here applies only when the config has button info; otherwise the key
        // falls to super, so WebView history is not walked back.
        if (model != null && model.getButtonInfo() != null) {
            // Unlike the toolbar back button, the intercept flag wins over history here: the
            // page's onBack() runs even when the WebView could go back.
            if (keyCode == KeyEvent.KEYCODE_BACK && model.getButtonInfo().isHasInterceptBackBtn()) {
                webView.loadUrl("javascript:onBack()");
                return true;
            } else {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finishAction();
                    initExitAnim();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initEnterAnim() {
        // Pairs the slide-in of this activity with a fade-out of the previous one.
        overridePendingTransition(R.anim.qfq_right_anim_enter, R.anim.qfq_alpha_out);
    }

    private void initModel(Bundle bundle) {
        String json;
        // A restored bundle is preferred over the intent; both use the same two keys.
        if (bundle != null) {
            json = bundle.getString("ext_webView_pageconfig");
            this.fromUrl = bundle.getString("ext_webView_from_url");
        } else {
            json = getIntent().getStringExtra("ext_webView_pageconfig");
            this.fromUrl = getIntent().getStringExtra("ext_webView_from_url");
        }

        // Empty JSON leaves model null, and most config-driven UI steps are then skipped.
        if (!AppCompatCommonUtil.isEmptyString(json)) {
            model = new Gson().fromJson(json, AppCompatPageConfig.class);
        }
    }

    /**
     * Has two layouts of behaviour. With a toolbar it colours the toolbar and status bar, sets the
     * title, hides unused buttons with INVISIBLE so they keep their space, and turns
     * pull-to-refresh off. Without a toolbar it sets up the status bar, hides unused buttons with
     * GONE, and may turn pull-to-refresh on. Any exception is caught and printed, and the steps
     * already applied stay in effect.
     */
    public void updatePageState(AppCompatPageConfig model) {
        try {
            if (model != null) {
                if (model.getToolbar() != null) {
                    // An empty toolbar colour falls back to the SDK background resource here and
                    // to "#ee4235" for the status bar further down.
                    if (AppCompatCommonUtil.isEmptyString(model.getToolbar().getToolbarBgColor())) {
                        toolbarRl.setBackgroundColor(getResources().getColor(R.color.qfq_colorSdkBg));
                    } else {
                        // Color.parseColor accepts forms such as #RRGGBB; a malformed value
                        // throws, and every later step in this method is skipped.
                        toolbarRl.setBackgroundColor(Color.parseColor(model.getToolbar().getToolbarBgColor()));
                    }

                    if (!AppCompatCommonUtil.isEmptyString(model.getToolbar().getTitle())) {
                        titleTv.setText(model.getToolbar().getTitle());
                        titleTv.setVisibility(View.VISIBLE);
                    } else {
                        titleTv.setVisibility(View.GONE);
                    }
                    if (AppCompatCommonUtil.isEmptyString(model.getToolbar().getToolbarBgColor())) {
                        AppCompatCommonUtil.updateStatusBarState(this, false, "#ee4235", false);
                    } else {
                        AppCompatCommonUtil.updateStatusBarState(this, false, model.getToolbar().getToolbarBgColor(), false);
                    }
                    if (model.getButtonInfo() != null) {
                        if (model.getButtonInfo().isHasBack()) {
                            backIv.setVisibility(View.VISIBLE);
                        } else {
                            backIv.setVisibility(View.INVISIBLE);
                        }

                        if (model.getButtonInfo().isHasClose()) {
                            closeIv.setVisibility(View.VISIBLE);
                        } else {
                            closeIv.setVisibility(View.INVISIBLE);
                        }

                        if (model.getButtonInfo().isHasRefresh()) {
                            refreshIv.setVisibility(View.VISIBLE);
                        } else {
                            refreshIv.setVisibility(View.INVISIBLE);
                        }
                        if (swipeRefreshLayout != null)
                            webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
                    }
                } else {
                    if (model.getStatusbar() != null) {
                        // A penetrable status bar draws the page under it, so the toolbar is
                        // pushed down by the notch height when there is one, otherwise by the
                        // status-bar height.
                        if (model.getStatusbar().isPenetrable()) {
                            AppCompatCommonUtil.updateStatusBarState(this, true, null, model.getStatusbar().isDark());
                            // The cast requires toolbarRl's parent to be a FrameLayout; any other
                            // parent throws ClassCastException, which the catch below absorbs.
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbarRl.getLayoutParams();
                            lp.topMargin = AppCompatInnerEventUtil.isNotch(this) ? AppCompatInnerEventUtil.getNotchHeight(this) : AppCompatInnerEventUtil.getStatusHeight(this);
                            toolbarRl.setLayoutParams(lp);
                        } else {
                            if (!AppCompatCommonUtil.isEmptyString(model.getStatusbar().getStatusbarColor())) {
                                AppCompatCommonUtil.updateStatusBarState(this, false, model.getStatusbar().getStatusbarColor(), false);
                            }
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbarRl.getLayoutParams();
                            // With a solid status bar no offset is needed, so any earlier margin
                            // is reset to 0.
                            lp.topMargin = 0;
                            toolbarRl.setLayoutParams(lp);
                        }
                    }

                    if (model.getButtonInfo() != null) {
                        if (model.getButtonInfo().isHasBack()) {
                            backIv.setVisibility(View.VISIBLE);
                        } else {
                            backIv.setVisibility(View.GONE);
                        }

                        if (model.getButtonInfo().isHasClose()) {
                            closeIv.setVisibility(View.VISIBLE);
                        } else {
                            closeIv.setVisibility(View.GONE);
                        }
                        if (model.getButtonInfo().isHasRefresh()) {
                            refreshIv.setVisibility(View.VISIBLE);
                        } else {
                            refreshIv.setVisibility(View.GONE);
                        }
                        // This unbraced if governs the whole if/else below it.
                        if (swipeRefreshLayout != null)
                            if (model.getButtonInfo().hasPullToRefresh()) {
                                webView.setSwipeRefreshLayout(swipeRefreshLayout, true);
                                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
                                        // The spinner is cleared only in onPageFinished, so it
                                        // keeps spinning until a page load finishes.
                                        webView.loadUrl("javascript:QFQ.pullToRefreshWeb()");
                                    }
                                });
                            } else {
                                webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
                            }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initLayout() {
        // All of these IDs must be present in both layouts chosen by initContentView.
        toolbarRl = findViewById(R.id.toolbar_rl);
        webView = findViewById(R.id.tbsWebview);
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        this.webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleTv = findViewById(R.id.title_tv);
        refreshIv = findViewById(R.id.refresh_iv);
        loadingIv = findViewById(R.id.loadingIv);
        // errorView is a field of the custom view; handleWebViewLoadError shows it and
        // onPageStarted hides it again.
        webView.errorView = findViewById(R.id.netErrorView);

        backIv.setOnClickListener(backBtnAction());
        closeIv.setOnClickListener(closeBtnAction());
        refreshIv.setOnClickListener(rightBtnAction());
        webView.errorView.reloadPageBtn.setOnClickListener(netErrorReloadAction());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // 只有本页所在站点的链接留在带JS桥的页面里，其他站点交给外部浏览器
                if ((url.startsWith("http") || url.startsWith("https")) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(fromUrl).getHost())) {
                    // Same-host links are loaded by hand so the captured Referer can be attached;
                    // the header map is sent empty when no referer was seen. Returning true below
                    // stops the WebView's own loading in both branches.
                    HashMap<String, String> extraHeaders = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(mReffer)) {
                        extraHeaders.put("referer", mReffer);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url, extraHeaders);
                    }
                } else {
                    // Links to any other host, or with a non-http scheme, are handed to the
                    // system; with no matching app a toast says the app is not installed.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        AppCompatToastUtil.show(AppCompatX5WebViewActivity.this, "应用未安装");
                    } else {
                        // NEW_TASK lets the target open in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                return true;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The key match is exact, so only a header named exactly "Referer" is recorded;
                // the request itself is left to proceed through super.
                Map<String, String> requestHeaders = request.getRequestHeaders();
                if (requestHeaders.containsKey("Referer")) {
                    mReffer = requestHeaders.get("Referer");
                }
                return super.shouldInterceptRequest(view, request);

            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Ends both the loading GIF and any pull-to-refresh spinner once a page finishes.
                setLoadingDisplay(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                super.onPageFinished(webView, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                setLoadingDisplay(View.VISIBLE);
                // Hides the error view at the start of every load, so a retry does not keep
                // showing an earlier error.
                AppCompatX5WebViewActivity.this.webView.errorView.setVisibility(View.GONE);
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                // The newer error callback passes the error code and the failing request URL to
                // the view's shared error handler.
                AppCompatX5WebViewActivity.this.webView.handleWebViewLoadError(context, webResourceError.getErrorCode(), webResourceRequest.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // The older callback shape feeds the same handler, so both API paths behave the
                // same.
                AppCompatX5WebViewActivity.this.webView.handleWebViewLoadError(context, errorCode, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            // These overloads carry no @Override; they match older chooser callbacks by signature,
            // and each stores the single-Uri callback before opening the picker.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true takes ownership of filePathCallback; it must later get
                // onReceiveValue, which onActivityResultAboveL always calls.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        // The bridges are added last, after both clients are set and before onCreate calls
        // loadUrl.
        initJsEvent();
    }

    /**
     * Kept as fields so onDestroy can unregister exactly these instances.
     */
    private AppCompatCallbackReceive.DownloadReceiver downloadReceiver;
    private AppCompatCallbackReceive.WxShareResultReceiver wxShareResultReceiver;

    private void initReceiver() {
        // Both receivers are inner classes of one AppCompatCallbackReceive that holds the WebView
        // and the QFQ2019 bridge. LocalBroadcastManager means only in-process broadcasts with
        // these actions reach them.
        AppCompatCallbackReceive receive = new AppCompatCallbackReceive(webView, qfq2019Interface);
        downloadReceiver = receive.new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("qufenqian.sdk.ad:action_download_broad_cast");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, downloadFilter);

        wxShareResultReceiver = receive.new WxShareResultReceiver();
        IntentFilter wxShareResultFilter = new IntentFilter();
        wxShareResultFilter.addAction("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxShareResultReceiver, wxShareResultFilter);
    }

    /**
     * WebView history comes first here; only then does the intercept flag send onBack() to the
     * page, and otherwise the activity closes. With no config, a click does nothing.
     */
    private View.OnClickListener backBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    if (model.getButtonInfo() != null) {
                        if (webView.canGoBack()) { // 表示按返回键时的操作
                            webView.goBack(); // 后退
                        } else if (model.getButtonInfo().isHasInterceptBackBtn()) {
                            webView.loadUrl("javascript:onBack()");
                        } else {
                            finishAction();
                            initExitAnim();
                        }
                    } else {
                        if (webView.canGoBack()) { // 表示按返回键时的操作
                            webView.goBack(); // 后退
                        } else {
                            finishAction();
                            initExitAnim();
                        }
                    }
                }
            }
        };
    }

    /**
     * Closes no matter what WebView history there is.
     */
    private View.OnClickListener closeBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAction();
                initExitAnim();
            }
        };
    }

    private View.OnClickListener rightBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the icon once as feedback while the page reloads.
                Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.qfq_360_anim_rotate);
                v.startAnimation(operatingAnim);
                webView.reload();
            }
        };
    }

    /**
     * Retries the current page; onPageStarted then hides the error view.
     */
    private View.OnClickListener netErrorReloadAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        };
    }

    /**
     * Request code matched in onActivityResult; it must differ from
     * AppCompatRunningAppCheck.REQUEST_CODE_RUNNING, which shares the same dispatch.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Single-Uri callback from the older openFileChooser paths.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback from onShowFileChooser; when both are set, this one takes precedence in
     * onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private void openImageChooserActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            // ACTION_PICK on the external images collection returns one image.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            onActivityResult(FILE_CHOOSER_RESULT_CODE, RESULT_CANCELED, null);   // 没有可选图片的应用：回答页面“未选择”
        }
    }

    private ImageView loadingIv;

    /**
     * Showing starts the GIF and posts an automatic hide after 5000 ms, so the loader goes away
     * after five seconds even if no page finishes. Each show posts another timer, and any
     * exception is only printed.
     */
    private void setLoadingDisplay(int display) {
        try {
            loadingIv.setVisibility(display);
            if (loadingIv.getVisibility() == View.VISIBLE) {
                if (animationDrawable == null) {
                    animationDrawable = new GifDrawable(getResources(), R.drawable.qfq_loading);
                }
                loadingIv.setImageDrawable(animationDrawable);
                animationDrawable.start();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The hide runs through runOnUiThread because it changes a view.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingDisplay(View.GONE);
                            }
                        });
                    }
                }, 5000);
            } else {
                // Hiding stops the GIF frames but keeps the drawable for the next show.
                animationDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // Ignores a result when no chooser is waiting, for example after a callback has
            // already been answered.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Cancel or no data gives null, which still answers the page's pending chooser.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == AppCompatRunningAppCheck.REQUEST_CODE_RUNNING) {
            checkIsAppRunning(runningInfo);
        }
    }

    /**
     * Builds the array answer: with ClipData it holds one Uri per item, but a non-null data string
     * then replaces it with a single-element array. A cancelled pick sends null. The callback is
     * cleared in every case so the next chooser can register.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The view is detached from its parent before it is destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            // JavaScript is switched off and history cleared before destroy(), so no script runs
            // during teardown.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }
        // Each receiver is unregistered only if initReceiver created it, which is skipped when
        // onCreate ended early.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        }

        if (wxShareResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxShareResultReceiver);
        }
        // finishAction already removed the listeners when hasFinished is set.
        if (!hasFinished) {
            removeListener();
        }
        super.onDestroy();
    }

    private void removeListener() {
        // Sends the popwindow-finish message under this page's key before both listeners are
        // dropped.
        AppCompatNotifyMessageManager.getInstance().delayedSendMessage("notification_popwindow_finish" + mNotificationName, null);
        if (mNotificationName != null && !AppCompatCommonUtil.isEmptyString(fromUrl)) {
            AppCompatNotifyMessageManager.getInstance().removeListener(mNotificationName);
            AppCompatNotifyMessageManager.getInstance().removeListener("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName);
        }
    }

    /**
     * Kept so the result for REQUEST_CODE_RUNNING can run the same check again.
     */
    private AppCompatRunningInfo runningInfo;

    public void checkIsAppRunning(AppCompatRunningInfo info) {
        runningInfo = info;
        AppCompatRunningAppCheck.checkIsAppRunning(runningInfo, this);
    }

    @Override
    public void callbackAction(String action, int code) {
        // For example, action onInstall with code 1 gives javascript:onInstall('1'); the code is
        // passed as a quoted string.
        final String script = "javascript:" + action + "('" + code + "')";
        // runOnUiThread lets this be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(script);
            }
        });
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    @Override
    public Fragment getCurrentFragment() {
        // Activity-hosted, so there is no fragment to return.
        return null;
    }

    @Override
    public void updatePageState(String json) {
        if (AppCompatCommonUtil.isEmptyString(json)) {
            return;
        }

        // Parses on the caller's thread and applies on the UI thread. The new model also changes
        // back-key and back-button behaviour, because both read this field.
        model = new Gson().fromJson(json, AppCompatPageConfig.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePageState(model);
            }
        });
    }

    @Override
    public void pullVideoWithDialog(int type, String json) {

        // Types 1 and 2 launch different dialog activities with their parsed models; any other
        // type is ignored, and parse errors are swallowed without a message.
        if (type == 1) {
            if (!AppCompatCommonUtil.isEmptyString(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final AppCompatPullVideoDialogModel model = new AppCompatPullVideoDialogModel();
                    model.jsonToObject(jsonObject);
                    if (!AppCompatCommonUtil.isEmptyString(json)) {
                        Intent intent = new Intent();
                        intent.putExtra("ext_pull_video_dialog_model", model);
                        intent.setClass(this, AppCompatVideoDialog1Activity.class);
                        startActivity(intent);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            qfqInterface.showVideoAdWithType(model.adConfig.adType, model.adConfig.adCode, null);
                        }
                    }, model.adConfig.time * 1000);
                } catch (Exception e) {
                }
            }
        } else if (type == 2) {
            if (!AppCompatCommonUtil.isEmptyString(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final AppCompatPullVideoDialog2Model model = new AppCompatPullVideoDialog2Model();
                    model.jsonToObject(jsonObject);
                    if (!AppCompatCommonUtil.isEmptyString(json)) {
                        Intent intent = new Intent();
                        intent.putExtra("ext_pull_video_dialog_2_model", model);
                        intent.setClass(this, AppCompatVideoDialog2Activity.class);
                        startActivity(intent);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            qfqInterface.showVideoAdWithType(model.adConfig.adType, model.adConfig.adCode, null);
                        }
                    }, model.adConfig.time * 1000);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onQfqReady() {
        // Only the first ready call counts; later onShow calls come from onResume.
        if (!pageReady) {
            pageReady = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:onShow()");
                }
            });
        }
    }

    @Override
    public Activity getWebViewModuleActivity() {
        return this;
    }

    @Override
    public void rewardVideoCloseCallback() {
        // These callbacks are forwarded to the helper with this page's WebView so it can notify
        // the page.
        AppCompatWebModuleHelper.rewardVideoCloseCallback(webView);
    }

    @Override
    public void onVideoAdClose(String adCodeId, String ecpm) {
        AppCompatWebModuleHelper.onVideoAdClose(webView, adCodeId, ecpm);
    }

    @Override
    public void onVideoAdError() {
        AppCompatWebModuleHelper.onVideoAdError(webView);
    }

    /**
     * Turns JavaScript off and removes listeners only once; finish() still runs on every call.
     */
    private void finishAction() {
        if (!hasFinished) {
            hasFinished = true;
            webView.getSettings().setJavaScriptEnabled(false);
            removeListener();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Closes directly, without walking WebView history or playing the exit animation.
        finishAction();
    }
}
