/*
 * Hosts the web fragment in a bare FragmentActivity, with a URL and a page config in its
 * arguments, and waits until a user is logged in and the inner WebView has loaded that URL.
 * WebPage then wraps the host, the activity and the WebView to call the page's two JavaScript
 * bridges and read what was loaded last. The scenario checks that a link does not load in place,
 * that a dialog button calls back into the page, and that pull-to-refresh reloads and stops. It
 * also checks that reloadPage switches pages but refuses a null config, and that removing the
 * fragment leaves no receiver for the share broadcast.
 */
package com.tortaren.sdk.appcompat.inner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.js.WebPage;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import game.GameHost;

/** The embeddable web page: a host activity adds it with the page's URL and settings. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatWebViewFragmentTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void logsInLoadsThePageWithBothBridgesAndReloadsAnother() {
        GameHost host = WebPage.startApp();
        // There is no user at this point, so the login seen after the fragment is added comes from
        // its start-up.
        assertNull(AppCompatAdSdk.getUserManager().getUser());

        String url = WebPage.URL + "embedded";
        AppCompatWebViewFragment fragment = new AppCompatWebViewFragment();
        Bundle arguments = new Bundle();
        // The fragment reads its URL and page config from these two keys; hasRefresh in the config
        // turns on the refresh button.
        arguments.putString("ext_webView_from_url", url);
        arguments.putString("ext_webView_pageconfig", "{\"buttonInfo\":{\"hasRefresh\":true}}");
        fragment.setArguments(arguments);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the wait below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The WebView is the first child of the fragment's container, and the wait needs both the
        // login and the load.
        host.waitUntil(() -> AppCompatAdSdk.getUserManager().getUser() != null
                && url.equals(shadowOf((WebView) fragment.getWebView().getChildAt(0)).getLastLoadedUrl()), 10000);

        // the user was logged in first, then the page loaded with both bridges
        assertNotNull(AppCompatAdSdk.getUserManager().getUser());
        WebView web = (WebView) fragment.getWebView().getChildAt(0);
        WebPage page = new WebPage(host, activity, web);
        assertEquals(url, page.lastLoaded());
        // The token exposed by the second bridge is the logged-in user's ext token.
        assertEquals(AppCompatConfigManager.getInstance().getUserInfo().getExt().getToken(), page.qfq2019.getToken());
        assertNotNull(page.qfq2019.getToken());
        // The client is asked about another URL; lastLoaded staying the same shows the WebView did
        // not load it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://news.example/today");
        assertEquals(url, page.lastLoaded());

        // the page's dialog answers it, pull-to-refresh reloads it
        Activity game = host.front();
        // Opens a type-0 dialog for this URL; its top button carries the data string that is sent
        // back on a tap.
        page.qfq.openDialogWithType(0, url, "{\"title\":\"Win\",\"topButtonInfo\":{\"text\":\"Get\",\"data\":\"get_coin\"}}");
        host.waitUntil(() -> host.front() != game, 10000);
        host.run("!tap Get");
        // The tap loads a javascript: URL that calls QFQ.onDialogButtonClick with the button data
        // and the page URL.
        assertEquals("javascript:QFQ.onDialogButtonClick('get_coin','" + url + "')", page.lastLoaded());
        page.qfq.closeDialog(url);
        page.qfq.pullToRefreshNative(false);
        host.pump(100);
        // pullToRefreshNative(false) makes the WebView reload exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Refreshing is switched on by hand so that stopPullToRefresh has something to turn off.
        fragment.getSwipeRefreshLayout().setRefreshing(true);
        page.qfq.stopPullToRefresh();
        host.pump(100);
        assertFalse(fragment.getSwipeRefreshLayout().isRefreshing());

        // another page, whose dialogs answer it
        String other = WebPage.URL + "other";
        // reloadPage loads the new URL into the same WebView, so the existing wrapper keeps
        // working.
        fragment.reloadPage(other, "{\"buttonInfo\":{}}");
        assertEquals(other, page.lastLoaded());
        page.qfq.openDialogWithType(0, other, "{\"title\":\"Again\",\"topButtonInfo\":{\"text\":\"Take\",\"data\":\"take\"}}");
        host.waitUntil(() -> host.front() != game, 10000);
        host.run("!tap Take");
        assertEquals("javascript:QFQ.onDialogButtonClick('take','" + other + "')", page.lastLoaded());
        page.qfq.closeDialog(other);
        // With a null config the reload is refused with a toast and nothing is loaded: the last
        // load is still the dialog callback.
        fragment.reloadPage(WebPage.URL + "third", null);
        assertEquals("数据已丢失，无法重新加载", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:QFQ.onDialogButtonClick('take','" + other + "')", page.lastLoaded());

        // once the fragment is gone, nothing of it hears the pages' broadcasts
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // LocalBroadcastManager.sendBroadcast returns false when no receiver matches, which shows
        // that removal unregistered the fragment's receiver.
        assertFalse(LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE")));
    }
}
