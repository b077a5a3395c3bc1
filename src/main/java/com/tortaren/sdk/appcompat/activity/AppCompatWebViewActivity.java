/*
 * Shows a web page in a WebView that has a JavaScript bridge, and styles the toolbar, status bar
 * and buttons from a JSON page config taken from the intent or saved state. onCreate reads the
 * config and start URL, picks one of two layouts, binds the views and web clients, registers local
 * broadcast receivers and message listeners keyed by the MD5 of the start URL, and then loads the
 * URL. The page calls back through the two JS interfaces into the module methods here, for
 * page-state updates, the ready signal, video dialogs and ad callbacks. Native code answers the
 * page by loading "javascript:" URLs. The pageReady flag decides when onShow is sent, hasFinished
 * makes listener teardown happen once, and file-upload callbacks wait in fields until
 * onActivityResult answers them.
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
import android.net.http.SslError;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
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
import com.tortaren.sdk.appcompat.view.AppCompatBaseWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class AppCompatWebViewActivity extends AppCompatBaseActivity implements AppCompatWebViewModule, IAppCompatRunningCheck {

    /**
     * Request code that marks image-picker results in onActivityResult; results for
     * AppCompatRunningAppCheck.REQUEST_CODE_RUNNING take the other branch.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    private AppCompatBaseWebView webView;
    private RelativeLayout toolbarRl;
    private TextView titleTv;
    private ImageView backIv, closeIv, refreshIv, loadingIv;

    /**
     * Field names cross the class names: this AppCompatJsInterface is exposed to the page as
     * "QFQ2019", while qfqInterface, an AppCompatJsInterface2, is exposed as "QFQ".
     */
    private AppCompatJsInterface qfq2019Interface;
    private AppCompatJsInterface2 qfqInterface;

    private AppCompatCallbackReceive.DownloadReceiver downloadReceiver;

    /**
     * Start URL. If it is empty, onCreate finishes at once. Its host decides which links stay in
     * this WebView, and its MD5 names the message listeners.
     */
    private String fromUrl;
    private Context context;
    /**
     * Last Referer header seen by shouldInterceptRequest, re-sent on in-site navigations.
     */
    private String mReffer;
    /**
     * Pending upload callbacks: the single-Uri form for the legacy openFileChooser hooks, the
     * array form for onShowFileChooser. Each is nulled once answered, so the page is answered only
     * once.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private AppCompatPageConfig model;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatCallbackReceive.WxShareResultReceiver wxShareResultReceiver;
    /**
     * Set once by onQfqReady; from then on onResume also sends onShow to the page.
     */
    private boolean pageReady = false;
    /**
     * Kept so that a REQUEST_CODE_RUNNING result can re-run the check with the same info.
     */
    private AppCompatRunningInfo runningInfo;
    /**
     * Set by finishAction so that onDestroy does not remove the listeners a second time.
     */
    private boolean hasFinished = false;
    private AppCompatWeakHandler handler;
    /**
     * MD5 of fromUrl, or null if registerMessageListener did not run.
     */
    private String mNotificationName;

    public WebView getWebView() {
        return this.webView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return this.swipeRefreshLayout;
    }

    /**
     * Called at the end of initLayout, after webView is bound and before loadUrl, so the first
     * page load already sees both bridge objects.
     */
    protected void initJsEvent() {
        webView.addJavascriptInterface(qfqInterface, "QFQ");
        webView.addJavascriptInterface(qfq2019Interface, "QFQ2019");
    }

    /**
     * Builds a fixed config: orientation and toolbarStatus set to 1, back button shown, close and
     * refresh hidden, and status bar colour #ee4235. A null or empty title becomes "". The config
     * string and URL go under the same extra keys that initModel reads.
     */
    public static void startActivity(Activity activity, AppCompatWebViewConfig webViewModel) {
        Intent intent = new Intent();
        AppCompatWebViewConfig.Builder builder = new AppCompatWebViewConfig.Builder();
        builder.title(AppCompatStringUtil.isStringEmpty(webViewModel.getTitle()) ? "" : webViewModel.getTitle())
                .url(webViewModel.getUrl())
                .orientation(1)
                .hasRefresh(false)
                .hasBack(true)
                .hasClose(false)
                .toolbarStatus(1)
                .statusBarColor("#ee4235");

        intent.putExtra("ext_webView_pageconfig", AppCompatEventUtil.toPageConfig(builder.build()));
        intent.putExtra("ext_webView_from_url", webViewModel.getUrl());

        intent.setClass(activity, AppCompatWebViewActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity itself, used later by click handlers and load-error handling.
        context = AppCompatWebViewActivity.this;
        qfq2019Interface = new AppCompatJsInterface(this);
        qfqInterface = new AppCompatJsInterface2(this);
        handler = new AppCompatWeakHandler();


        // Must run before the empty-URL check and before initContentView, because both fromUrl and
        // the layout choice come from it.
        initModel(savedInstanceState);

        if (AppCompatCommonUtil.isEmptyString(fromUrl)) {
            // Returns before any view is bound, so onDestroy later sees webView and both receivers
            // as null and skips their cleanup.
            finish();
            return;
        }

        initEnterAnim();
        // Order matters: the content view must exist before initLayout looks up views, and
        // updatePageState writes to those bound views.
        initContentView();
        initLayout();
        updatePageState(model);

        //如果保存实例变量存在，并且当前token为空，finish()掉当前界面
        if (savedInstanceState != null && AppCompatConfigManager.getInstance().getToken() == null) {
            // finish() does not end onCreate here, so the receivers, listeners and URL load below
            // still run and are undone in onDestroy.
            finish();
        }

        initReceiver();
        registerMessageListener();  //初始化 listener
        loadUrl();
    }

    /**
     * A config that has a toolbar gets qfq_activity_broswer2, and any other case gets
     * qfq_activity_broswer. initLayout looks up the same ids in both.
     */
    private void initContentView() {
        if (model == null || model.getToolbar() == null) {
            setContentView(R.layout.qfq_activity_broswer);
        } else {
            setContentView(R.layout.qfq_activity_broswer2);
        }
    }

    private void loadUrl() {
        webView.loadUrl(fromUrl);
    }

    // 转义后可安全放入 javascript 单引号字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes are not doubled
        // again. For example, a'b\ becomes a\'b\\. A null value stays null and is concatenated as
        // the text "null".
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Both listeners are keyed by the URL's MD5, so other components can reach this page by name.
     * removeListener takes them away again.
     */
    private void registerMessageListener() {
        if (!AppCompatCommonUtil.isEmptyString(fromUrl)) {
            mNotificationName = AppCompatMD5Util.md5(fromUrl);
            AppCompatNotifyMessageManager.getInstance().addListener(mNotificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
                @Override
                public void receiveMessage(String msg) {
                    // Escaping keeps a quote or newline in msg or fromUrl from ending the
                    // single-quoted JS string literal.
                    webView.loadUrl("javascript:QFQ.onDialogButtonClick('" + escapeJsString(msg) + "','" + escapeJsString(fromUrl) + "')");
                }
            });

            AppCompatNotifyMessageManager.getInstance().addListener("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
                @Override
                public void receiveMessage(String msg) {
                    webView.loadUrl("javascript:QFQ2019.onQFQInBackground()");
                }
            });
        }
    }

    /**
     * The first onShow comes from onQfqReady; this one repeats it on each later resume once the
     * page has signalled ready.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            if (pageReady) {
                webView.loadUrl("javascript:onShow()");
            }
        }
    }

    /**
     * Unlike the toolbar back button, this checks the intercept flag before WebView history, so an
     * intercepting page gets onBack even when it could go back. Without button info the key goes
     * to super, which ends in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (model == null || model.getButtonInfo() == null) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && model.getButtonInfo().isHasInterceptBackBtn()) {     //如果有拦截事件,给前端传输响应数据
            webView.loadUrl("javascript:onBack()");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishing comes before the exit animation, so the animation applies to this
            // activity's close.
            finishAction();
            initExitAnim();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called right after super.onCreate so the slide-in applies to this activity's entry.
     */
    private void initEnterAnim() {
        overridePendingTransition(R.anim.qfq_right_anim_enter, R.anim.qfq_alpha_out);
    }

    /**
     * Saved state is preferred over the intent, and both use the same keys. An empty config leaves
     * model null, which gives the default layout and makes updatePageState do nothing.
     */
    private void initModel(Bundle savedInstanceState) {
        String pageconfig;
        if (savedInstanceState != null) {
            pageconfig = savedInstanceState.getString("ext_webView_pageconfig");
            fromUrl = savedInstanceState.getString("ext_webView_from_url");
        } else {
            pageconfig = getIntent().getStringExtra("ext_webView_pageconfig");
            fromUrl = getIntent().getStringExtra("ext_webView_from_url");
        }

        if (!AppCompatCommonUtil.isEmptyString(pageconfig)) {
            model = new Gson().fromJson(pageconfig, AppCompatPageConfig.class);
        }
    }

    /**
     * Any exception, such as IllegalArgumentException from Color.parseColor on a bad colour string
     * or a ClassCastException from the layout-params cast, is caught and printed. Steps after the
     * failure are then skipped.
     */
    public void updatePageState(final AppCompatPageConfig model) {
        if (model != null) {
            try {
                if (model.getToolbar() != null) {    //如果有toolbar

                    if (AppCompatCommonUtil.isEmptyString(model.getToolbar().getToolbarBgColor())) {
                        toolbarRl.setBackgroundColor(getResources().getColor(R.color.qfq_colorSdkBg));
                    } else {
                        // parseColor accepts forms such as "#ee4235" or "#80ee4235".
                        toolbarRl.setBackgroundColor(Color.parseColor(model.getToolbar().getToolbarBgColor()));
                    }

                    if (!AppCompatCommonUtil.isEmptyString(model.getToolbar().getTitle())) {
                        titleTv.setText(model.getToolbar().getTitle());
                        titleTv.setVisibility(View.VISIBLE);
                    } else {
                        titleTv.setVisibility(View.GONE);
                    }

                    // The status bar takes the toolbar colour, with #ee4235 as the default.
                    if (AppCompatCommonUtil.isEmptyString(model.getToolbar().getToolbarBgColor())) {
                        //状态栏背景色默认设置为 #ee4235
                        AppCompatCommonUtil.updateStatusBarState(this, false, "#ee4235", false);
                    } else {
                        AppCompatCommonUtil.updateStatusBarState(this, false, model.getToolbar().getToolbarBgColor(), false);
                    }

                    // In the toolbar branch hidden buttons are INVISIBLE and keep their layout
                    // space, and pull-to-refresh is always turned off.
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

                        // The swipe layout is passed in with refresh disabled.
                        if (swipeRefreshLayout != null) {   //下拉刷新
                            webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
                        }
                    }
                } else {   //如果没有toolbar
                    if (model.getStatusbar() != null) {   //如果没有toolbar、有statusbar
                        // Immersive mode makes the status bar transparent. toolbarRl is then
                        // pushed down by the notch height or the status bar height so it does not
                        // sit under the bar. The cast requires toolbarRl to sit in a FrameLayout.
                        if (model.getStatusbar().isPenetrable()) {    //状态栏是否沉浸
                            AppCompatCommonUtil.updateStatusBarState(this, true, null, model.getStatusbar().isDark());
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarRl.getLayoutParams();
                            params.topMargin = AppCompatInnerEventUtil.isNotch(this) ? AppCompatInnerEventUtil.getNotchHeight(this) : AppCompatInnerEventUtil.getStatusHeight(this);
                            toolbarRl.setLayoutParams(params);
                        } else {
                            // A non-immersive bar only changes colour when a colour is given; the
                            // margin is reset to 0 in either case.
                            if (!AppCompatCommonUtil.isEmptyString(model.getStatusbar().getStatusbarColor())) {
                                AppCompatCommonUtil.updateStatusBarState(this, false, model.getStatusbar().getStatusbarColor(), false);
                            }
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbarRl.getLayoutParams();
                            params.topMargin = 0;
                            toolbarRl.setLayoutParams(params);
                        }
                    }

                    // Without a toolbar, hidden buttons are GONE and take no space.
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

                        //是否开启下拉刷新
                        if (swipeRefreshLayout != null) {
                            // The page does the refresh itself through QFQ.pullToRefreshWeb. In
                            // this class the spinner is cleared only in onPageFinished.
                            if (model.getButtonInfo().hasPullToRefresh()) {
                                webView.setSwipeRefreshLayout(swipeRefreshLayout, true);
                                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                    @Override
                                    public void onRefresh() {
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
    }

    private void initLayout() {
        toolbarRl = findViewById(R.id.toolbar_rl);
        webView = findViewById(R.id.tbsWebview);
        swipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        // Pull-to-refresh is off by default until updatePageState turns it on.
        webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
        backIv = findViewById(R.id.back_iv);
        closeIv = findViewById(R.id.close_iv);
        titleTv = findViewById(R.id.title_tv);
        refreshIv = findViewById(R.id.refresh_iv);
        loadingIv = findViewById(R.id.loadingIv);

        // errorView must be assigned before its reload button is wired below.
        webView.errorView = findViewById(R.id.netErrorView);

        //注册事件
        backIv.setOnClickListener(backBtnAction());
        closeIv.setOnClickListener(closeBtnAction());
        refreshIv.setOnClickListener(rightBtnAction());
        webView.errorView.reloadPageBtn.setOnClickListener(netErrorReloadAction());

        //初始化 webView
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只有本页所在站点的链接留在带JS桥的页面里，其他站点交给外部浏览器
                if ((url.startsWith("http") || url.startsWith("https")) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(fromUrl).getHost())) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    if (!TextUtils.isEmpty(mReffer)) {
                        // Referer is the last value captured by shouldInterceptRequest, which may
                        // come from any earlier request.
                        extraHeaders.put("referer", mReffer);
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url, extraHeaders);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no activity handles the URL, a toast is shown instead of calling
                    // startActivity, which would throw ActivityNotFoundException.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        AppCompatToastUtil.show(AppCompatWebViewActivity.this, "应用未安装");

                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // WebView runs this on a background thread for each request. Only the exact key
                // "Referer" is matched, and returning super's result lets the request go to the
                // network unchanged.
                Map<String, String> header = request.getRequestHeaders();
                if (header.containsKey("Referer")) {
                    mReffer = header.get("Referer");
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading GIF and stops any pull-to-refresh spinner when a page
                // finishes.
                setLoadingDisplay(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load hides the error view left by an earlier failure.
                setLoadingDisplay(View.VISIBLE);
                webView.errorView.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This variant fires for sub-resources as well as the main frame; both variants
                // pass to handleWebViewLoadError.
                webView.handleWebViewLoadError(context, error.getErrorCode(), request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                webView.handleWebViewLoadError(context, errorCode, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load; no path proceeds.
                handler.cancel();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            // These openFileChooser overloads are hidden hooks of older WebViews, so they carry no
            // @Override. All three store the single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true means this activity must answer filePathCallback;
                // fileChooserParams are ignored and the image picker always opens.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        initJsEvent();
    }

    private void initReceiver() {
        // One callback object backs both inner-class receivers, and each gets this page's webView
        // and bridge.
        AppCompatCallbackReceive callbackReceive = new AppCompatCallbackReceive(webView, qfq2019Interface);
        downloadReceiver = callbackReceive.new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app process
        // arrive.
        downloadFilter.addAction("qufenqian.sdk.ad:action_download_broad_cast");
        LocalBroadcastManager.getInstance(AppCompatWebViewActivity.this).registerReceiver(downloadReceiver, downloadFilter);

        wxShareResultReceiver = callbackReceive.new WxShareResultReceiver();
        IntentFilter wxShareResultFilter = new IntentFilter();
        wxShareResultFilter.addAction("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE");
        LocalBroadcastManager.getInstance(AppCompatWebViewActivity.this).registerReceiver(wxShareResultReceiver, wxShareResultFilter);
    }

    private View.OnClickListener backBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no config loaded, the button does nothing.
                if (model == null) return;
                if (model.getButtonInfo() != null) {           //如果Button信息不为空
                    // History comes first; the onBack intercept only applies once the WebView
                    // cannot go back.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        if (model.getButtonInfo().isHasInterceptBackBtn()) {             //如果有返回拦截事件,给前端传输响应数据
                            webView.loadUrl("javascript:onBack()");
                        } else {
                            finishAction();
                            initExitAnim();
                        }
                    }
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finishAction();
                        initExitAnim();
                    }
                }
            }
        };
    }

    /**
     * Closes at once, ignoring history and the intercept flag.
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
                // Spins the refresh icon while the page reloads.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.qfq_360_anim_rotate);
                v.startAnimation(animation);
                webView.reload();
            }
        };
    }

    private View.OnClickListener netErrorReloadAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        };
    }

    private void openImageChooserActivity() {
        // Opens an image picker whatever the page asked for. If no app handles ACTION_PICK, the
        // thrown exception is caught and answered as a cancel, so the page's callback is not left
        // pending.
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception e) {
            onActivityResult(FILE_CHOOSER_RESULT_CODE, RESULT_CANCELED, null);   // 没有可选图片的应用：回答页面“未选择”
        }
    }

    /**
     * Each VISIBLE call posts a hide for 5000 ms later, so the GIF disappears within 5 s of the
     * last show even if the page never finishes. The hide is sent through runOnUiThread because
     * the view must change on the main thread.
     */
    private void setLoadingDisplay(int status) {
        try {
            loadingIv.setVisibility(status);
            if (loadingIv.getVisibility() == View.VISIBLE) {
                // The GIF is decoded once and reused on later shows.
                if (animationDrawable == null) {
                    animationDrawable = new GifDrawable(getResources(), R.drawable.qfq_loading);
                }
                loadingIv.setImageDrawable(animationDrawable);
                animationDrawable.start();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingDisplay(View.GONE);
                            }
                        });
                    }
                }, 5000);

            } else {
                animationDrawable.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by setLoadingDisplay.
     */
    private GifDrawable animationDrawable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result with no pending callback is dropped.
            if (null == uploadMessage && null == uploadMessageAboveL)
                return;
            // A cancel or a missing intent gives null, which tells the page nothing was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            // The array callback takes priority and has its own result parsing.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == AppCompatRunningAppCheck.REQUEST_CODE_RUNNING) {
            // Re-runs the running-app check with the info stored by checkIsAppRunning.
            checkIsAppRunning(runningInfo);
        }
    }


    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        // Null results, for a cancel or no data, tell the page nothing was chosen.
        if (requestCode != FILE_CHOOSER_RESULT_CODE
                || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData gives one Uri per item. If the intent also has data, the check below
                // replaces that array with a single Uri; for example, three clip items plus data
                // give an array of length 1.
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
        // The callback is nulled after use so it is answered only once.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, and JavaScript is disabled so the
        // bridge gets no more calls during teardown.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
        }

        // Both receivers are null when onCreate finished early, and then they are skipped.
        if (downloadReceiver != null) {
            LocalBroadcastManager.getInstance(AppCompatWebViewActivity.this).unregisterReceiver(downloadReceiver);
        }
        if (wxShareResultReceiver != null) {
            LocalBroadcastManager.getInstance(AppCompatWebViewActivity.this).unregisterReceiver(wxShareResultReceiver);
        }

        // finishAction may already have removed the listeners; this covers activities destroyed
        // without it.
        if (!hasFinished) {
            removeListener();
        }

        super.onDestroy();
    }

    private void removeListener() {
        // Sent whether or not listeners were registered; removal below runs only when they were.
        AppCompatNotifyMessageManager.getInstance().delayedSendMessage("notification_popwindow_finish" + mNotificationName, null);
        if (mNotificationName != null && !AppCompatCommonUtil.isEmptyString(fromUrl)) {
            AppCompatNotifyMessageManager.getInstance().removeListener(mNotificationName);
            AppCompatNotifyMessageManager.getInstance().removeListener("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName);
        }
    }

    /**
     * Stores info first, so the later REQUEST_CODE_RUNNING result can repeat the check.
     */
    public void checkIsAppRunning(AppCompatRunningInfo info) {
        this.runningInfo = info;
        AppCompatRunningAppCheck.checkIsAppRunning(info, this);
    }

    @Override
    public void callbackAction(String action, final int result) {
        // Builds a call such as action "done" with result 1, giving javascript:done('1'). The load
        // is posted to the UI thread because this may be called from a thread other than the main
        // one.
        final String url = "javascript:" + action + "('" + result + "')";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(url);
            }
        });
    }

    @Override
    public void updatePageState(String pageConfig) {
        if (AppCompatCommonUtil.isEmptyString(pageConfig)) return;
        // Parsed on the calling thread, then applied on the UI thread. Replacing model also
        // changes later back-key and back-button behaviour.
        this.model = new Gson().fromJson(pageConfig, AppCompatPageConfig.class);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePageState(AppCompatWebViewActivity.this.model);
            }
        });
    }

    @Override
    public void pullVideoWithDialog(int type, String json) {
        // Types 1 and 2 pick different dialog activities and model classes; any other type does
        // nothing.
        if (type == 1) {
            if (!AppCompatCommonUtil.isEmptyString(json)) {
                try {
                    // A parse error is swallowed, and then neither the dialog nor the ad is
                    // started.
                    JSONObject jsonObject = new JSONObject(json);
                    final AppCompatPullVideoDialogModel model = new AppCompatPullVideoDialogModel();
                    model.jsonToObject(jsonObject);

                    if (!AppCompatCommonUtil.isEmptyString(json)) {
                        Intent intent = new Intent();
                        intent.putExtra("ext_pull_video_dialog_model", model);
                        intent.setClass(AppCompatWebViewActivity.this, AppCompatVideoDialog1Activity.class);
                        startActivity(intent);
                    }

                    // The video ad is requested adConfig.time seconds after the dialog opens; for
                    // example, time 3 gives a 3000 ms delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            qfqInterface.showVideoAdWithType(model.adConfig.adType, model.adConfig.adCode, null);
                        }
                    }, (model.adConfig.time * 1000));
                } catch (Exception e) {
                    //Do nothing
                }
            }
        } else if (type == 2) {
            // Same flow as type 1, using the second dialog and its model.
            if (!AppCompatCommonUtil.isEmptyString(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final AppCompatPullVideoDialog2Model model = new AppCompatPullVideoDialog2Model();
                    model.jsonToObject(jsonObject);

                    if (!AppCompatCommonUtil.isEmptyString(json)) {
                        Intent intent = new Intent();
                        intent.putExtra("ext_pull_video_dialog_2_model", model);
                        intent.setClass(AppCompatWebViewActivity.this, AppCompatVideoDialog2Activity.class);
                        startActivity(intent);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            qfqInterface.showVideoAdWithType(model.adConfig.adType, model.adConfig.adCode, null);
                        }
                    }, (model.adConfig.time * 1000));
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onQfqReady() {
        // Only the first ready signal sends onShow here; later ones are ignored, and onResume
        // takes over from then on.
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
    public void rewardVideoCloseCallback() {
        // Ad callbacks are passed to AppCompatWebModuleHelper with this page's webView.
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
     * The cleanup runs once, guarded by hasFinished, but finish() is called every time.
     */
    private void finishAction() {
        if (!hasFinished) {
            hasFinished = true;
            // JavaScript is disabled before finishing so the page cannot call the bridge while
            // closing.
            webView.getSettings().setJavaScriptEnabled(false);
            removeListener();
        }

        finish();
    }

    /**********重写Action*********/
    @Override
    public void onBackPressed() {
        // Replaces the default back handling with a full close, with no exit animation and no
        // history check.
        finishAction();
    }

    @Override
    public Activity getCurrentActivity() {
        return this;
    }

    /**
     * The page is hosted directly in an activity, so there is no fragment.
     */
    @Override
    public Fragment getCurrentFragment() {
        return null;
    }

    @Override
    public Activity getWebViewModuleActivity() {
        return AppCompatWebViewActivity.this;
    }
}
