/*
 * Takes the URL and optional page config from the saved state when the activity is recreated,
 * otherwise from the launching intent, and closes at once when the URL is empty. initView wires
 * the toolbar buttons and applies the page config before the WebView clients are attached. It then
 * sets up the WebView so http and https links load in place while other schemes go to an outside
 * app. Back walks the WebView history before closing, and finishAction plays the exit transition.
 * Lifecycle callbacks forward pause and resume to the WebView and tear it down on destroy.
 */
package com.tortaren.sdk.appcompat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatBaseActivity;
import com.tortaren.sdk.appcompat.model.AppCompatPageConfig;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;

/**
 * 外置网页（openWebModuleWithType 的类型 1，如隐私政策、用户协议）：
 * 系统 WebView 打开 ext_webView_from_url，不注入 JS 桥。
 * ext_webView_pageconfig（可选）给出标题栏的标题和颜色，没有标题时显示网页标题。
 */
public class AppCompatExtWebActivity extends AppCompatBaseActivity {
    private WebView webView;
    private TextView titleTv;
    private String fromUrl;
    private String pageConfig;
    /**
     * Set only when the page config has a non-empty title. While it is true, titles reported by
     * the page no longer overwrite the toolbar text.
     */
    private boolean hasConfigTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.qfq_right_anim_enter, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);

        // On recreation the values come from the bundle written in onSaveInstanceState; on first
        // launch they come from the intent extras.
        if (savedInstanceState != null) {
            fromUrl = savedInstanceState.getString("ext_webView_from_url");
            pageConfig = savedInstanceState.getString("ext_webView_pageconfig");
        } else {
            fromUrl = getIntent().getStringExtra("ext_webView_from_url");
            pageConfig = getIntent().getStringExtra("ext_webView_pageconfig");
        }
        // Returning before setContentView leaves webView null, so onBackPressed, onResume, onPause
        // and onDestroy all guard against null.
        if (AppCompatCommonUtil.isEmptyString(fromUrl)) {
            finish();
            return;
        }

        setContentView(R.layout.qfq_screen_ext_web);
        initView();
        webView.loadUrl(fromUrl);
    }

    private void initView() {
        webView = findViewById(R.id.extWebView);
        titleTv = findViewById(R.id.extWebTitleTv);
        findViewById(R.id.extWebBackTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        findViewById(R.id.extWebCloseTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAction();
            }
        });

        // Runs before the chrome client is set, so hasConfigTitle is already decided when the
        // first onReceivedTitle arrives.
        applyPageConfig();

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on so script-driven pages work. Wide viewport plus
        // overview mode fits wide pages to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself. Any other scheme, such
                // as tel:, falls through to the ACTION_VIEW intent below.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                // 其它协议交给系统处理
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity is null when no installed app handles the URL. A toast is shown
                // instead of calling startActivity, which would throw ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) == null) {
                    AppCompatToastUtil.show(AppCompatExtWebActivity.this, "应用未安装");
                } else {
                    startActivity(intent);
                }
                // True in both branches, so the WebView never tries to load a non-web URL itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title is ignored, and a configured title always takes precedence over the
                // page's own title.
                if (!hasConfigTitle && title != null) {
                    titleTv.setText(title);
                }
            }
        });
    }

    private void applyPageConfig() {
        // Without a page config the layout's default toolbar stays as it is.
        if (AppCompatCommonUtil.isEmptyString(pageConfig)) {
            return;
        }
        try {
            // Malformed JSON makes Gson throw, and an unknown color string makes Color.parseColor
            // throw IllegalArgumentException. Both land in the catch, which keeps whatever was
            // applied before the failure. For example, a valid title with a bad color sets the
            // title and keeps the default background.
            AppCompatPageConfig config = new Gson().fromJson(pageConfig, AppCompatPageConfig.class);
            if (config == null || config.getToolbar() == null) {
                return;
            }
            if (!AppCompatCommonUtil.isEmptyString(config.getToolbar().getTitle())) {
                hasConfigTitle = true;
                titleTv.setText(config.getToolbar().getTitle());
            }
            if (!AppCompatCommonUtil.isEmptyString(config.getToolbar().getToolbarBgColor())) {
                findViewById(R.id.extWebToolbarRl).setBackgroundColor(Color.parseColor(config.getToolbar().getToolbarBgColor()));
            }
        } catch (Exception e) {
            // 配置有误时使用默认标题栏
        }
    }

    private void goBack() {
        // Example: after following two links, two back presses return through the history and the
        // third closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishAction();
        }
    }

    private void finishAction() {
        finish();
        initExitAnim();
    }

    @Override
    public void onBackPressed() {
        // webView is null when onCreate ended early for a missing URL; normal back handling
        // applies then.
        if (webView == null) {
            super.onBackPressed();
            return;
        }
        goBack();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored even when null; onCreate repeats its empty check on restore.
        super.onSaveInstanceState(outState);
        outState.putString("ext_webView_from_url", fromUrl);
        outState.putString("ext_webView_pageconfig", pageConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The WebView is paused before super.onPause and resumed after super.onResume, the reverse
        // of each other.
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detached from its parent before being destroyed, then nulled so later callbacks skip
            // it.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
