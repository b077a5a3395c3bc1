/*
 * Checks the SDK's three web screens in the running app, using the WebPage helpers to open pages
 * and read back what their WebView last loaded. The inner page is opened with toolbar and button
 * settings, then driven through link handling, back with and without history, a page that takes
 * back itself, a page built from AppCompatWebViewConfig, and the game module opened through the
 * user manager. The X5 screen is started the same way and checked for both the QFQ and QFQ2019
 * bridges, a dialog round trip and onQfqReady. The external page comes from the game's openWeb
 * command and must carry neither bridge.
 */
package com.tortaren.sdk.appcompat.activity;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.js.WebPage;
import com.tortaren.sdk.appcompat.model.AppCompatWebViewConfig;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import game.GameHost;

/** The SDK's three web screens: the inner page with its settings, the X5 page, the external page. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatWebViewActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    /**
     * Casts the view found by id to TextView, so an id naming another view type throws
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A browser on the device, that opens url. */
    private static void browser(String url) {
        // The registered intent must equal the one the page sends, ACTION_VIEW with exactly this
        // url. Without it, Robolectric's package manager resolves no activity for the link.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "com.example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void innerPageShowsItsSettingsAndItsBackAndCloseLeave() {
        GameHost host = WebPage.startApp();
        Activity game = host.front();
        String url = WebPage.URL + "tasks";
        // The settings give the title, the toolbar color and which buttons show. Refresh is not
        // mentioned and reads INVISIBLE below.
        WebPage page = WebPage.open(host, url,
                "{\"toolbar\":{\"title\":\"Tasks\",\"toolbarBgColor\":\"#336699\"},\"buttonInfo\":{\"hasBack\":true,\"hasClose\":true}}");
        assertEquals(url, page.lastLoaded());
        assertEquals("Tasks", text(page.activity, R.id.title_tv));
        // The toolbar background is read as a ColorDrawable, so a background of another drawable
        // type would fail the cast.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) page.activity.findViewById(R.id.toolbar_rl).getBackground()).getColor());
        assertEquals(View.VISIBLE, visibility(page.activity, R.id.back_iv));
        assertEquals(View.VISIBLE, visibility(page.activity, R.id.close_iv));
        assertEquals(View.INVISIBLE, visibility(page.activity, R.id.refresh_iv));

        // a link on the page's own site opens in the page; one to another site opens in the browser
        shadowOf(page.web).getWebViewClient().shouldOverrideUrlLoading(page.web, WebPage.URL + "rules");
        assertEquals(WebPage.URL + "rules", page.lastLoaded());
        // The browser is registered before the off-site link is handled. The page's last load
        // stays on rules, and the newest started intent carries the off-site url.
        browser("https://news.example/today");
        shadowOf(page.web).getWebViewClient().shouldOverrideUrlLoading(page.web, "https://news.example/today");
        assertEquals(WebPage.URL + "rules", page.lastLoaded());
        assertEquals("https://news.example/today", host.started.get(host.started.size() - 1).getDataString());

        // back goes back in the page while it has history, then leaves
        shadowOf(page.web).setCanGoBack(true);
        page.activity.findViewById(R.id.back_iv).performClick();
        // With history, back calls goBack exactly once and the screen stays open.
        assertEquals(1, shadowOf(page.web).getGoBackInvocations());
        assertFalse(page.activity.isFinishing());
        shadowOf(page.web).setCanGoBack(false);
        page.activity.findViewById(R.id.back_iv).performClick();
        // Without history, the same button finishes the screen and the game returns to the front.
        assertTrue(host.waitUntil(() -> host.front() == game, 10000));
        assertTrue(page.activity.isFinishing());
        assertSame(game, host.front());

        // a page that takes the back button itself; close leaves it, and it hears no more dialogs
        page = WebPage.open(host, url, "{\"toolbar\":{\"title\":\"Quiz\"},\"buttonInfo\":{\"hasBack\":true,\"hasClose\":true,\"hasInterceptBackBtn\":true}}");
        // With hasInterceptBackBtn, back loads javascript:onBack() into the page instead of
        // leaving it.
        page.activity.findViewById(R.id.back_iv).performClick();
        assertEquals("javascript:onBack()", page.lastLoaded());
        page.activity.findViewById(R.id.close_iv).performClick();
        assertTrue(host.waitUntil(() -> host.front() == game, 10000));
        assertTrue(page.activity.isFinishing());
        // The message is keyed by the md5 of the page url. Since lastLoaded is unchanged
        // afterwards, the finished page did not act on it.
        AppCompatNotifyMessageManager.getInstance().sendNotifyMessage(AppCompatMD5Util.md5(url), "late");
        assertEquals("javascript:onBack()", page.lastLoaded());

        // a page opened by its settings model, and the user's game module
        AppCompatWebViewActivity.startActivity(game, new AppCompatWebViewConfig.Builder().url(url).title("Model").build());
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        page = WebPage.of(host, host.front());
        assertEquals(url, page.lastLoaded());
        assertEquals("Model", text(page.activity, R.id.title_tv));
        assertEquals(View.VISIBLE, visibility(page.activity, R.id.back_iv));
        // The game is brought back and a user is bound through bindUser before openGameModule is
        // called.
        host.run("!back");
        answer(host, "{\"actionName\":\"bindUser\",\"arguments\":\"{}\"}");
        AppCompatAdSdk.getUserManager().openGameModule(game, "1001");
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        page = WebPage.of(host, host.front());
        // The test passes neither this URL nor the toolbar color for module 1001; both reach the
        // page through the SDK.
        assertEquals("https://games.example/page/game/turntable", page.lastLoaded());
        assertEquals(Color.parseColor("#f1402c"), ((ColorDrawable) page.activity.findViewById(R.id.toolbar_rl).getBackground()).getColor());
    }

    @Test
    public void x5PageCarriesTheBridgesOnTheSystemWebView() {
        GameHost host = WebPage.startApp();
        String url = WebPage.URL + "x5";
        Activity game = host.front();
        // The X5 screen is started with the same config builder as the inner page.
        AppCompatX5WebViewActivity.startActivity(game, new AppCompatWebViewConfig.Builder().url(url).title("Shop").build());
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        WebPage page = WebPage.of(host, host.front());
        assertTrue(page.activity instanceof AppCompatX5WebViewActivity);
        assertEquals(url, page.lastLoaded());
        assertEquals("Shop", text(page.activity, R.id.title_tv));
        assertNotNull(page.qfq);
        assertNotNull(page.qfq2019);
        // No browser is registered in this test, and after the off-site link the last load is
        // still the page url.
        shadowOf(page.web).getWebViewClient().shouldOverrideUrlLoading(page.web, "https://news.example/today");
        assertEquals(url, page.lastLoaded());

        // The dialog's top button carries get_coin. Tapping Get makes the page evaluate
        // QFQ.onDialogButtonClick with that data and the JSON-quoted url.
        page.qfq.openDialogWithType(0, url, "{\"title\":\"Win\",\"topButtonInfo\":{\"text\":\"Get\",\"data\":\"get_coin\"}}");
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        host.run("!tap Get");
        assertEquals("QFQ.onDialogButtonClick(\"get_coin\"," + JSONObject.quote(url) + ")", shadowOf(page.web).getLastEvaluatedJavascript());
        // closeDialog takes the same url that opened the dialog, and the X5 page comes back to the
        // front.
        page.qfq.closeDialog(url);
        assertTrue(host.waitUntil(() -> host.front() == page.activity, 10000));
        assertSame(page.activity, host.front());

        // onQfqReady makes the page load javascript:onShow().
        page.qfq.onQfqReady();
        assertEquals("javascript:onShow()", page.lastLoaded());
        page.activity.findViewById(R.id.back_iv).performClick();
        assertTrue(host.waitUntil(() -> host.front() == game, 10000));
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void externalPageFromTheGameShowsThePageWithoutBridges() {
        GameHost host = WebPage.startApp();
        String url = WebPage.URL + "help";
        // The openWeb arguments are a JSON string inside the command JSON, hence the doubled
        // escaping around the url's quotes.
        host.run("{\"actionName\":\"openWeb\",\"arguments\":\"{\\\"url\\\":\\\"" + url + "\\\"}\"}");
        Activity ext = host.front();
        assertTrue(ext instanceof AppCompatExtWebActivity);
        WebView web = ext.findViewById(R.id.extWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(web).getJavascriptInterface("QFQ"));
        assertNull(shadowOf(web).getJavascriptInterface("QFQ2019"));
        // The external screen's title view follows the title its chrome client receives.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Help");
        assertEquals("Help", text(ext, R.id.extWebTitleTv));

        shadowOf(web).setCanGoBack(true);
        // A system back with history goes back in the WebView once and leaves the external screen
        // in front.
        host.run("!back");
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertSame(ext, host.front());
        // The close text finishes the screen, which the back press above did not.
        ext.findViewById(R.id.extWebCloseTv).performClick();
        assertTrue(host.waitUntil(ext::isFinishing, 10000));
    }
}
