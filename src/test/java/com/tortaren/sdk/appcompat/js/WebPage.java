package com.tortaren.sdk.appcompat.js;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import game.GameHost;

/**
 * A page in the SDK's web activity, opened as the app opens one (openWebModuleWithType 0) in the
 * running app (GameHost: start, privacy agreed, initSdk), with the two bridge objects it was given.
 */
public class WebPage {

    public static final String URL = "http://127.0.0.1:" + Integer.getInteger("backend.port", 18760) + "/page/";

    public final GameHost host;
    public final Activity activity;
    public final WebView web;
    /** The "QFQ" bridge object. */
    public final AppCompatJsInterface2 qfq;
    /** The "QFQ2019" bridge object. */
    public final AppCompatJsInterface qfq2019;

    public WebPage(GameHost host, Activity activity, WebView web) {
        this.host = host;
        this.activity = activity;
        this.web = web;
        this.qfq = (AppCompatJsInterface2) shadowOf(web).getJavascriptInterface("QFQ");
        this.qfq2019 = (AppCompatJsInterface) shadowOf(web).getJavascriptInterface("QFQ2019");
    }

    /** Starts the app as the user does (the privacy screen shows until consent is stored) and returns its host. */
    public static GameHost startApp() {
        GameHost host = new GameHost();
        host.start();
        if (host.front().findViewById(com.adsdk.sdk.R.id.cb_privacy) != null) {
            host.run("!agree");
        }
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        host.waitUntil(() -> AppCompatConfigManager.getInstance().getAdConfig() != null, 10000);
        return host;
    }

    /** Opens url with the page config in the inner web activity from the activity in front. */
    public static WebPage open(GameHost host, String url, String pageConfig) {
        Activity from = host.front();
        AppCompatInnerEventUtil.openWebModuleWithType(0, url, pageConfig, from);
        host.waitUntil(() -> host.front() != from, 10000);
        return of(host, host.front());
    }

    /** The page shown by a web activity (system or X5 web view). */
    public static WebPage of(GameHost host, Activity activity) {
        View view = activity.findViewById(com.tortaren.sdk.R.id.tbsWebview);
        WebView web = view instanceof WebView ? (WebView) view : (WebView) ((ViewGroup) view).getChildAt(0);
        return new WebPage(host, activity, web);
    }

    /** What the page was last told to load (a URL, or a "javascript:" call), after pending posts. */
    public String lastLoaded() {
        host.pump(100);
        return shadowOf(web).getLastLoadedUrl();
    }
}
