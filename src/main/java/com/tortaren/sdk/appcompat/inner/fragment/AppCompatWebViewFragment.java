/*
 * Hosts an H5 page in an smtt WebView inside a Fragment and bridges it to native code. onCreate
 * restores the page config and source URL. onCreateView wires the views, the web clients, the two
 * JS interfaces, the local broadcast receivers and the notification listeners, then loads the page
 * once a user is logged in. JavaScript reaches native code through the "QFQ" and "QFQ2019"
 * interfaces, and native code answers by loading "javascript:" URLs into the same WebView.
 * Callbacks share state: the pending file-chooser callbacks, the captured referer, and the
 * pageReady/onShowCount pair that holds onShow() back until the page reports ready.
 */
package com.tortaren.sdk.appcompat.inner.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataFragmentTitle;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatUserManager;
import com.tortaren.sdk.appcompat.activity.base.AppCompatWebViewModule;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog1Activity;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog2Activity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.js.AppCompatJsInterface;
import com.tortaren.sdk.appcompat.js.AppCompatJsInterface2;
import com.tortaren.sdk.appcompat.listener.IAppCompatRunningCheck;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatPageConfig;
import com.tortaren.sdk.appcompat.model.AppCompatUserInfo;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialog2Model;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialogModel;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatRunningInfo;
import com.tortaren.sdk.appcompat.receive.callback.AppCompatCallbackReceive;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.tool.AppCompatWeakHandler;
import com.tortaren.sdk.appcompat.tool.AppCompatWebModuleHelper;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatConstantUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatRunningAppCheck;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;
import com.tortaren.sdk.appcompat.view.AppCompatBaseX5WebView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Description: H5页面
 */

@SensorsDataFragmentTitle(title = "QfqWebViewFragment")
public class AppCompatWebViewFragment extends Fragment implements AppCompatWebViewModule, IAppCompatRunningCheck {
    /**
     * Shared by the web clients, JS bridges, broadcast receivers and listeners; every JS callback
     * sent from this class goes through loadUrl on it.
     */
    private AppCompatBaseX5WebView webView;
    /**
     * Registered under the JS name "QFQ2019" and also handed to the broadcast receivers built in
     * initReceiver.
     */
    private AppCompatJsInterface qfq2019Interface;
    /**
     * Registered under the JS name "QFQ"; also used to show the delayed video ads scheduled by
     * pullVideoWithDialog.
     */
    private AppCompatJsInterface2 qfqInterface;

    /**
     * Set in onAttach by casting the attach context, so the host must be an Activity.
     */
    private Activity context;
    private RelativeLayout toolbarRl;
    private ImageView backIv, closeIv;
    private TextView titleTv;
    private ImageView refreshIv;
    private ImageView loadingIv;
    private GifDrawable animationDrawable;
    /**
     * Only one of these two is set per chooser request: the single-Uri callback by the
     * openFileChooser overloads, the Uri-array one by onShowFileChooser. onActivityResult answers
     * whichever is pending and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private AppCompatCallbackReceive.DownloadReceiver downloadReceiver;
    private AppCompatCallbackReceive.WxShareResultReceiver wxShareResultReceiver;

    /**
     * Null when no config JSON was supplied; loadPage then falls back to getDefaultUrl().
     */
    private AppCompatPageConfig model;
    private String fromUrl;
    /**
     * MMKV key under which the latest non-empty fromUrl is cached for getDefaultUrl().
     */
    private static final String FROM_URL = "FROM_URL";
    /**
     * Created in onCreateView; schedules the loading-indicator timeout and the delayed video ads.
     */
    private AppCompatWeakHandler handler;
    /**
     * MD5 of fromUrl; it keys both notification listeners, so removeListener can find them again.
     */
    private String mNotificationName;
    /**
     * Last Referer header seen in an intercepted request, reused when same-host links are reloaded
     * in this WebView.
     */
    private String mReffer;
    private int onShowCount = 0;// 计数,当初始化时如果这个数量大于0,则执行js的onShow函数
    /**
     * Set only by onQfqReady; until then, lifecycle forwarding to the WebView and onShow() calls
     * are held back.
     */
    private boolean pageReady = false;
    private boolean hasLoadPage;// 初始化加载页面,避免重复加载
    /**
     * Kept so that a REQUEST_CODE_RUNNING result can repeat the same check.
     */
    private AppCompatRunningInfo runningInfo;

    private SwipeRefreshLayout swipeRefreshLayout;

    //上传图片的请求码
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    //上传图片
    private void openImageChooserActivity() {
        // The request code ties the picked image back to onActivityResult, which answers the
        // page's pending file callback.
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_PICK);
            i.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
        } catch (Exception ignored) {
            onActivityResult(FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);   // 没有可选图片的应用：回答页面“未选择”
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Throws ClassCastException if attached to a non-Activity context; every later use of
        // context relies on it being the Activity.
        this.context = (Activity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so that model and fromUrl exist before onCreateView calls
        // updatePageState and loadUrl.
        initModel(savedInstanceState);
    }

    private void initModel(Bundle savedInstanceState) {
        Bundle data = getArguments();
        String configJson;
        // Saved state wins over arguments, so a recreated fragment keeps its page. With no saved
        // state the arguments bundle must be present, since getString is called on it directly.
        if (savedInstanceState != null) {
            configJson = savedInstanceState.getString("ext_webView_pageconfig");
            fromUrl = savedInstanceState.getString("ext_webView_from_url");
        } else {
            configJson = data.getString("ext_webView_pageconfig");
            fromUrl = data.getString("ext_webView_from_url");
        }
        if (!AppCompatCommonUtil.isEmptyString(fromUrl)) {
            //缓存起来,切换页面时如果需要使用,没有传fromUrl则取缓存的值
            MMKV.defaultMMKV().encode(FROM_URL, fromUrl);
        }
        // An empty config leaves model null, which updatePageState ignores and loadPage treats as
        // "load the default URL".
        if (!AppCompatCommonUtil.isEmptyString(configJson)) {
            model = new Gson().fromJson(configJson, AppCompatPageConfig.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The interfaces are created before initLayout because initJsEvent, called at the end of
        // initLayout, registers them on the WebView.
        qfq2019Interface = new AppCompatJsInterface(this);
        qfqInterface = new AppCompatJsInterface2(this);
        qfqInterface.setWebViewFragmentModuleWeakReference(this);
        // Must exist before the WebView starts loading, since onPageStarted calls
        // setLoadingDisplay, which posts to it.
        handler = new AppCompatWeakHandler();
        View view = initContentView(inflater);
        initLayout(view);
        // Runs after initLayout, because it sets the toolbar margin and refresh controls on the
        // inflated views.
        updatePageState(model);
        //如果上一次退出了登录,需要关闭页面
        if (savedInstanceState != null && AppCompatConfigManager.getInstance().getToken() == null) {
            context.finish();
        }
        // Receivers and listeners are registered before loading, so callbacks that arrive during
        // the first load reach the page.
        initReceiver();
        registerMessageListener();
        loadUrl();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pause and resume are forwarded to the WebView only after the page has reported ready
        // through onQfqReady.
        if (pageReady) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageReady) {
            if (webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with initReceiver from onCreateView, so the receivers live exactly as long as the
        // view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(wxShareResultReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Notification listeners are tied to the fragment's lifetime, not the view's.
        removeListener();
        super.onDestroy();
    }

    private View initContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.qfq_fragment_broswer, null);
    }

    private void initLayout(View view) {
        toolbarRl = view.findViewById(R.id.toolbar_rl);
        webView = view.findViewById(R.id.tbsWebview);
        backIv = view.findViewById(R.id.back_iv);
        closeIv = view.findViewById(R.id.close_iv);
        titleTv = view.findViewById(R.id.title_tv);
        refreshIv = view.findViewById(R.id.refresh_iv);
        loadingIv = view.findViewById(R.id.loadingIv);
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);
        // Pull-to-refresh starts disabled; updatePageState enables it only when the button config
        // asks for it.
        webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
        webView.errorView = view.findViewById(R.id.netErrorView);
        webView.errorView.reloadPageBtn = view.findViewById(R.id.reloadPageBtn);

        backIv.setOnClickListener(backBtnAction());
        closeIv.setOnClickListener(closeBtnAction());
        refreshIv.setOnClickListener(rightBtnAction());
        webView.errorView.reloadPageBtn.setOnClickListener(netErrorReloadAction());

        // When the system version is 25 or lower and isVivo() is true, the client is installed on
        // the inner android.webkit.WebView read from the declared field "g" of the WebView's own
        // class. getDeclaredField does not search superclasses, and any failure is swallowed,
        // leaving no client on this path. This client handles only navigation and page-finished.
        if (AppCompatCommonUtil.getSystemVersion() <= 25 && AppCompatCommonUtil.isVivo()) {
            try {
                Field webviewField = webView.getClass().getDeclaredField("g");
                webviewField.setAccessible(true);
                android.webkit.WebView systemWebView = (android.webkit.WebView) webviewField.get(webView);
                systemWebView.setWebViewClient(new android.webkit.WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, String url) {
                        // 只有本页所在站点的链接留在带JS桥的页面里，其他站点交给外部浏览器
                        if ((url.startsWith("http") || url.startsWith("https")) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getDefaultUrl()).getHost())) {
                            // A link whose host equals the host of getDefaultUrl() is reloaded in
                            // this WebView, with the captured referer when one exists and empty
                            // headers otherwise. Returning true stops the WebView from navigating
                            // on its own.
                            Map<String, String> extraHeaders = new HashMap<>();
                            if (!TextUtils.isEmpty(mReffer)) {
                                extraHeaders.put("referer", mReffer);
                                AppCompatWebViewFragment.this.webView.loadUrl(url, extraHeaders);
                            } else {
                                AppCompatWebViewFragment.this.webView.loadUrl(url, extraHeaders);
                            }

                            return true;
                        } else {
                            // Any other URL, including non-http schemes, goes to whichever app
                            // resolves ACTION_VIEW. If none resolves, a toast is shown and the
                            // load is still consumed.
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
                            if (resolveInfo == null) {
                                AppCompatToastUtil.show(context, "应用未安装");
                            } else {
                                // NEW_TASK lets the external app open in its own task rather than
                                // on top of this one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(intent);
                            }

                            return true;
                        }
                    }

                    @Override
                    public void onPageFinished(android.webkit.WebView view, String url) {
                        // Hides the loading indicator and the pull-to-refresh spinner once any
                        // page finishes.
                        setLoadingDisplay(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        super.onPageFinished(view, url);
                    }
                });
            } catch (Exception ignored) {
            }
        } else {
            // Default path: the same navigation rules on the smtt client, plus referer capture,
            // loading and error UI, and SSL handling.
            webView.setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // 只有本页所在站点的链接留在带JS桥的页面里，其他站点交给外部浏览器
                    if ((url.startsWith("http") || url.startsWith("https")) && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getDefaultUrl()).getHost())) {
                        // Same host rule as the other client: a matching link stays in this
                        // WebView with the captured referer, if any.
                        Map<String, String> extraHeaders = new HashMap<>();
                        if (!TextUtils.isEmpty(mReffer)) {
                            extraHeaders.put("referer", mReffer);
                            webView.loadUrl(url, extraHeaders);
                        } else {
                            webView.loadUrl(url, extraHeaders);
                        }
                        return true;
                    } else {
                        // Links to other hosts or schemes are handed to an external app, or a
                        // toast is shown when none can open them.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
                        if (resolveInfo == null) {
                            AppCompatToastUtil.show(context, "应用未安装");
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(intent);
                        }

                        return true;
                    }
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                    webResourceRequest.getUrl().toString();
                    // Each intercepted request with a "Referer" header overwrites mReffer, so the
                    // latest one wins; the request itself is passed on unchanged.
                    Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();
                    if (requestHeaders.containsKey("Referer")) {
                        mReffer = requestHeaders.get("Referer");
                    }
                    return super.shouldInterceptRequest(webView, webResourceRequest);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    setLoadingDisplay(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A new load shows the loading indicator and hides any error view left from a
                    // previous failure.
                    setLoadingDisplay(View.VISIBLE);
                    webView.errorView.setVisibility(View.GONE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    // Both error overloads hand the error code and failing URL to the WebView's
                    // own error handling, which owns errorView and its reload button.
                    AppCompatWebViewFragment.this.webView.handleWebViewLoadError(context, webResourceError.getErrorCode(), webResourceRequest.getUrl().toString());
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    AppCompatWebViewFragment.this.webView.handleWebViewLoadError(context, errorCode, failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                    // The certificate error is ignored and the load continued only when appConfig
                    // is present and reports debug; otherwise the superclass's default handling
                    // applies.
                    if (AppCompatConfigManager.getInstance().appConfig != null && AppCompatConfigManager.getInstance().appConfig.isDebug()) {
                        sslErrorHandler.proceed();
                    } else {
                        super.onReceivedSslError(webView, sslErrorHandler, sslError);
                    }
                }
            });
        }

        webView.setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void openFileChooser(
                    ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // The openFileChooser overloads keep only the single-Uri callback, which
                // onActivityResult answers.
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadFile, String acceptType) {
                uploadMessage = uploadFile;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(
                    com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the callback will be answered, which
                // onActivityResultAboveL does with the chosen Uris or null.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        // Done last, after both interfaces exist and before the first load in onCreateView.
        initJsEvent();
    }

    public void updatePageState(AppCompatPageConfig model) {
        // A null config changes nothing and leaves the default layout.
        if (model == null) {
            return;
        }
        try {
            setCusStatusBar();
            // The cast requires the toolbar's parent to be a FrameLayout; a mismatch lands in the
            // catch and skips the rest.
            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) toolbarRl.getLayoutParams();
            // The toolbar is pushed below the notch height on notched screens and below the status
            // bar height otherwise.
            layoutParam.topMargin = AppCompatInnerEventUtil.isNotch(context) ? AppCompatInnerEventUtil.getNotchHeight(context) : AppCompatInnerEventUtil.getStatusHeight(context);
            toolbarRl.setLayoutParams(layoutParam);

            if (model.getButtonInfo() != null) {
                if (model.getButtonInfo().isHasRefresh()) {
                    refreshIv.setVisibility(View.VISIBLE);
                } else {
                    refreshIv.setVisibility(View.GONE);
                }
                // Without a SwipeRefreshLayout only the refresh button is configured.
                if (swipeRefreshLayout == null) {
                    return;
                }
                if (model.getButtonInfo().hasPullToRefresh()) {
                    webView.setSwipeRefreshLayout(swipeRefreshLayout, true);
                    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The page performs its own refresh through this JS call; the spinner
                            // is stopped later by onPageFinished.
                            webView.loadUrl("javascript:QFQ.pullToRefreshWeb()");
                        }
                    });
                } else {
                    webView.setSwipeRefreshLayout(swipeRefreshLayout, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReceiver() {
        // Both receivers share one outer instance bound to this WebView and the QFQ2019 interface,
        // which they use to answer the page.
        AppCompatCallbackReceive receive = new AppCompatCallbackReceive(this.webView, this.qfq2019Interface);

        downloadReceiver = receive.new DownloadReceiver();
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("qufenqian.sdk.ad:action_download_broad_cast");
        LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, downloadFilter);
        wxShareResultReceiver = receive.new WxShareResultReceiver();
        IntentFilter wxShareResultFilter = new IntentFilter();
        wxShareResultFilter.addAction("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE");
        LocalBroadcastManager.getInstance(context).registerReceiver(wxShareResultReceiver, wxShareResultFilter);
    }

    // 转义后可安全放入js单引号字符串参数
    private static String escapeJsString(String value) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s, and a newline character becomes the
        // two characters \n. A null value stays null, which string concatenation then renders as
        // the text null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    //注册消息监听,收到消息时通知里面的js
    private void registerMessageListener() {
        // Only an instance with a fromUrl listens. The key is the MD5 of that URL, so senders must
        // address the same page URL.
        if (!AppCompatCommonUtil.isEmptyString(fromUrl)) {
            mNotificationName = AppCompatMD5Util.md5(fromUrl);
            AppCompatNotifyMessageManager.getInstance().addListener(mNotificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
                @Override
                public void receiveMessage(String text) {
                    // Both values are escaped because they sit inside single-quoted JS string
                    // arguments.
                    webView.loadUrl("javascript:QFQ.onDialogButtonClick('" + escapeJsString(text) + "','" + escapeJsString(fromUrl) + "')");
                }
            });
            //监听页面切入后台
            AppCompatNotifyMessageManager.getInstance().addListener("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
                @Override
                public void receiveMessage(String text) {
                    // Background notifications use the same key with a fixed prefix, so one page
                    // URL gets both listeners.
                    webView.loadUrl("javascript:QFQ2019.onQFQInBackground()");
                }
            });
        }
    }

    public void reloadPage(String fromUrl, String configJson) {
        // If either value is missing, the current page is left as it is and a toast is shown.
        if (TextUtils.isEmpty(fromUrl) || TextUtils.isEmpty(configJson)) {
            Toast.makeText(getContext(), "数据已丢失，无法重新加载", Toast.LENGTH_SHORT).show();
            return;
        }
        model = new Gson().fromJson(configJson, AppCompatPageConfig.class);
        if (model == null) {
            Toast.makeText(getContext(), "数据已丢失，无法重新加载", Toast.LENGTH_SHORT).show();
        } else {
            // Resets the show counter; pageReady keeps its current value.
            onShowCount = 0;
            // Old listeners are removed while mNotificationName and fromUrl still hold the old
            // page, before registerMessageListener computes the new key.
            removeListener();
            this.fromUrl = fromUrl;
            registerMessageListener();
            //缓存起来,切换页面时如果需要使用,没有传fromUrl则取缓存的值
            MMKV.defaultMMKV().encode(FROM_URL, this.fromUrl);
            // Clearing the flag is what allows loadPage to load again.
            hasLoadPage = false;// 设置是否已加载页面的标识
            loadPage();
        }
    }

    private void loadPage() {
        // Guards against a second load, for example from a repeated loadUrl or a later login
        // callback.
        if (hasLoadPage) {
            return;
        }
        // With a config the page URL is fromUrl itself; without one, the cached or fallback URL is
        // used.
        if (model == null) {
            webView.loadUrl(getDefaultUrl());
        } else {
            webView.loadUrl(fromUrl);
        }
        hasLoadPage = true;//标识已加载
    }

    private void loadUrl() {
        AppCompatUserInfo user = AppCompatAdSdk.getUserManager().getUser();
        // With no user, loading waits for login; a failed login leaves the WebView unloaded.
        if (user == null) {
            AppCompatAdSdk.getUserManager().login(new AppCompatUserManager.UserListener() {
                @Override
                public void loginSucceed(AppCompatUserInfo userInfo, String deviceId) {
                    loadPage();
                }

                @Override
                public void loginFailed(String deviceId) {
                }
            });
        } else {
            loadPage();
        }
    }

    //当前webView加载的url
    private String getDefaultUrl() {
        // The cached FROM_URL, written by any instance, wins. Otherwise the error-page constant is
        // used, switched to its test variant when appConfig reports debug.
        String storeUrl = MMKV.defaultMMKV().decodeString(FROM_URL);
        if (!AppCompatCommonUtil.isEmptyString(storeUrl)) {
            return storeUrl;//缓存有值,使用缓存的
        }
        String url = AppCompatConstantUtil.WEB_LOAD_ERROR_URL; // 正式地址
        if (AppCompatConfigManager.getInstance().appConfig != null && AppCompatConfigManager.getInstance().appConfig.isDebug()) {
            url = AppCompatConstantUtil.WEB_LOAD_ERROR_URL_TEST;
        }
        return url;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void setLoadingDisplay(int display) {
        try {
            loadingIv.setVisibility(display);
            // Showing starts the GIF, which is created once and reused, and schedules a hide 5000
            // ms later. The indicator therefore disappears within five seconds even if the page
            // never finishes, and each show call posts its own hide.
            if (loadingIv.getVisibility() == View.VISIBLE) {
                if (animationDrawable == null) {
                    animationDrawable = new GifDrawable(getResources(), R.drawable.qfq_loading);
                }
                loadingIv.setImageDrawable(animationDrawable);
                animationDrawable.start();
                // 延迟执行关闭动画
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingDisplay(View.GONE);
                            }
                        });
                    }
                }, 5000);
            } else {
                // Hiding stops the GIF so it does not keep animating while invisible.
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private View.OnClickListener backBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    private View.OnClickListener closeBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
            }
        };
    }

    private View.OnClickListener rightBtnAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spins the button with the rotate animation while the current page reloads.
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.qfq_360_anim_rotate));
                webView.reload();
            }
        };
    }

    private View.OnClickListener netErrorReloadAction() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the page that failed; onPageStarted then hides the error view.
                webView.reload();
            }
        };
    }


    @Override
    public void updatePageState(String pageConfig) {

    }

    private void updatePageToolbarState() {

    }


    @Override
    public Activity getWebViewModuleActivity() {
        // Returns the Activity captured in onAttach.
        return this.context;
    }

    @Override
    public void rewardVideoCloseCallback() {
        // The three ad callbacks delegate to AppCompatWebModuleHelper, which reports to the page
        // through this WebView.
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

    @Override
    public  Activity getCurrentActivity() {
        return null;
    }

    @Override
    public  Fragment getCurrentFragment() {
        return null;
    }



    @Override
    public void pullVideoWithDialog(final int type, String json) {
        // Type 1 and type 2 differ only in model class, extra key and dialog activity. Other types
        // and empty JSON do nothing, and parse errors are swallowed.
        if (type == 1) {
            if (!AppCompatCommonUtil.isEmptyString(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final AppCompatPullVideoDialogModel model = new AppCompatPullVideoDialogModel();
                    model.jsonToObject(jsonObject);
                    if (!AppCompatCommonUtil.isEmptyString(json)) {
                        Intent i = new Intent();
                        i.putExtra("ext_pull_video_dialog_model", model);
                        i.setClass(getActivity(), AppCompatVideoDialog1Activity.class);
                        startActivity(i);
                    }

                    // The ad is shown adConfig.time seconds after the dialog opens; for time 3 the
                    // delay is 3 * 1000 = 3000 ms.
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
                        Intent i = new Intent();
                        i.putExtra("ext_pull_video_dialog_2_model", model);
                        i.setClass(getActivity(), AppCompatVideoDialog2Activity.class);
                        startActivity(i);
                    }
                    // Same delay rule as type 1, applied to the type 2 model's adConfig.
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
        // Only the first ready signal counts.
        if (!pageReady) {
            pageReady = true;
            // If webOnShow ran before the page was ready, onShow() is sent once now however many
            // times it ran; for example, two early shows (count 2) yield a single call.
            if (onShowCount > 0) {
                // 设置UI控件只能在主线程中更新（java）
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:onShow()");
                    }
                });
            }
        }
    }

    @Override
    public void callbackAction(String functionName, int code) {
        // The code is passed as a quoted string argument: for functionName cb and code 0 the
        // script is javascript:cb('0'). functionName is inserted unescaped, so it must be a
        // callable JS expression.
        final String script = "javascript:" + functionName + "('" + code + "')";
        // loadUrl is posted to the UI thread, so this method can be called from any thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView().loadUrl(script);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result with no pending callback is ignored.
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // Cancel or a missing intent yields null, which tells the page nothing was chosen.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            // The array callback takes priority; each callback is cleared after its single answer
            // so the next request can register a new one.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }else if (requestCode == AppCompatRunningAppCheck.REQUEST_CODE_RUNNING) {
            // The running-app check is repeated with the info stored by checkIsAppRunning.
            checkIsAppRunning(runningInfo);
        }
    }

    public  void checkIsAppRunning(AppCompatRunningInfo runningInfo){
        // Stored before checking, so a later REQUEST_CODE_RUNNING result can rerun the check with
        // the same info.
        this.runningInfo = runningInfo;
        AppCompatRunningAppCheck.checkIsAppRunning(runningInfo,this);

    }

    private void onActivityResultAboveL(int requestCode, int resultCode,
                                        Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;

        // Stays null for a cancel or a missing intent, which the page reads as no selection.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive as clip items, one Uri each.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces the clip results with that single Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared so this callback is answered only once and a later chooser request starts fresh.
        uploadMessageAboveL = null;
    }

    protected void webOnShow() {
        // Counted even before the page is ready, so onQfqReady knows an onShow() is owed.
        onShowCount++;
        if (webView != null && pageReady && onShowCount > 0) {
            webView.loadUrl("javascript:onShow()");
        }
    }

    protected void webOnHide() {
        if (webView != null) {
            // Sent on every hide, with no readiness check.
            webView.loadUrl("javascript:QFQ.onHide()");
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    protected void initJsEvent() {
        // These JS names match the "QFQ." and "QFQ2019." calls made elsewhere in this class.
        this.webView.addJavascriptInterface(qfqInterface, "QFQ");
        this.webView.addJavascriptInterface(qfq2019Interface, "QFQ2019");
    }

    protected void setCusStatusBar() {
        if (model != null && model.getStatusbar() != null) {
            // Applies the dark or light status bar style from the page config, only when one is
            // present.
            AppCompatCommonUtil.updateStatusBarState(getActivity(), true, null, model.getStatusbar().isDark());
        }
    }

    private void removeListener() {
        // Both keys built by registerMessageListener are removed; with no fromUrl, nothing was
        // registered.
        if (mNotificationName != null && !AppCompatCommonUtil.isEmptyString(fromUrl)) {//移除所有监听
            AppCompatNotifyMessageManager.getInstance().removeListener(mNotificationName);
            AppCompatNotifyMessageManager.getInstance().removeListener("NOTIFICATION_QFQ_IN_BACKGROUND" + mNotificationName);
        }
    }


}
