/*
 * Exercises the QFQ and QFQ2019 bridge objects of a web page opened in the running app, and each
 * test starts the app through WebPage.startApp and opens its own page path on the local backend.
 * Results are read from several places: what the page was last told to load, the activities and
 * services recorded as started, views in the front activity, backend events and SDK singletons.
 * Tests wait with host.waitUntil or pump the looper before reading, because many bridge calls post
 * their work. fromScript runs a call on a separate thread, and decrypt reverses what formatParams
 * returns, using the backend's default key.
 */
package com.tortaren.sdk.appcompat.js;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;


import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.activity.AppCompatExtWebActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatPageAdActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatPopAdWindowActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatPopRedWindowActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatX5WebViewActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPackPop2Activity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPackPopActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPopActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatTakePopActivity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.service.AppCompatDownloadApkService;
import com.tortaren.sdk.appcompat.view.loading.AppCompatStyleProgress;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;
import game.GameHost;

/**
 * The JS bridges "QFQ" and "QFQ2019" of the SDK's web page, called as the page calls them, by
 * purpose. The ads from a page are in AppCompatJsInterfaceAdsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCompatJsInterfaceTest {

    @BeforeClass
    public static void backend() {
        // Starts the backend with its unedited default ad config.
        BackendServer.startIfNeeded();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if this
        // activity has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens what the page was given, as its server does: AES/CBC, IV first, Base64, the app's key. */
    private static String decrypt(String base64) throws Exception {
        // Expects the first 16 bytes to be the IV and the rest to be ciphertext, so input shorter
        // than 16 bytes fails at IvParameterSpec.
        byte[] all = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key is the default key string as UTF-8 bytes, so AES accepts it only at 16, 24 or 32
        // bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BackendServer.DEFAULT_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(all, 0, 16));
        // doFinal removes the PKCS5 padding and throws on a wrong key or bad padding, which fails
        // the test.
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }

    /** Calls the bridge as the page's script does, on the web view's bridge thread; rethrows what the call threw. */
    private static void fromScript(Runnable call) throws Exception {
        // A one-element array lets the lambda hand back what it caught, and joining before the
        // read makes that write visible here.
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            // Wrapping in AssertionError lets any Throwable from the other thread fail the test
            // with its cause kept.
            throw new AssertionError(thrown[0]);
        }
    }

    private static Intent lastStarted(GameHost host) {
        // Returns the intent itself so callers can read its action and data.
        return host.started.get(host.started.size() - 1);
    }

    @Test
    public void navigationOpensPagesWithTheirSettingsAndLeavesThem() {
        GameHost host = WebPage.startApp();
        WebPage page = WebPage.open(host, WebPage.URL + "nav", null);

        // the page's flat settings reach the opened page
        page.qfq2019.openInnerUrl(WebPage.URL + "inner",
                "{\"title\":\"Inner\",\"toolbarStatus\":1,\"hasClose\":true,\"statusBarColor\":\"#f1402c\"}", "{}");
        // waitUntil returns whether the condition held within 10000 ms, so assertTrue turns a
        // timeout into a failure.
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        // WebPage.of finds the bridges on the new activity's web view, so exit() below acts on the
        // inner page and returns to the first one.
        WebPage inner = WebPage.of(host, host.front());
        assertTrue(inner.activity instanceof AppCompatWebViewActivity);
        assertEquals(WebPage.URL + "inner", inner.lastLoaded());
        assertEquals("Inner", text(inner.activity, R.id.title_tv));
        // The close icon shows because hasClose was true in the settings passed in.
        assertEquals(View.VISIBLE, inner.activity.findViewById(R.id.close_iv).getVisibility());
        inner.qfq2019.exit();
        assertTrue(host.waitUntil(() -> host.front() == page.activity, 10000));
        assertSame(page.activity, host.front());

        // Same flow as openInnerUrl, but the front must be the X5 web activity, whose web view
        // WebPage.of takes from its container.
        page.qfq2019.openX5InnerUrl(WebPage.URL + "x5", "{\"title\":\"X5\",\"toolbarStatus\":1}", "{}");
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        WebPage x5 = WebPage.of(host, host.front());
        assertTrue(x5.activity instanceof AppCompatX5WebViewActivity);
        assertEquals(WebPage.URL + "x5", x5.lastLoaded());
        assertEquals("X5", text(x5.activity, R.id.title_tv));
        x5.qfq2019.exit();
        assertTrue(host.waitUntil(() -> host.front() == page.activity, 10000));

        page.qfq.openWebModuleWithType(0, WebPage.URL + "zero");
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        assertEquals(WebPage.URL + "zero", WebPage.of(host, host.front()).lastLoaded());
        host.run("!back");
        // Type 1 opens the external web activity, whose title from the toolbar config is shown in
        // extWebTitleTv rather than title_tv.
        page.qfq.openWebModuleWithType(1, WebPage.URL + "one", "{\"toolbar\":{\"title\":\"One\"}}");
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        assertTrue(host.front() instanceof AppCompatExtWebActivity);
        assertEquals("One", text(host.front(), R.id.extWebTitleTv));
        host.run("!back");
        assertSame(page.activity, host.front());

        // Reconfigures the page already open, so after the posted work is pumped its own title and
        // refresh icon change and no activity starts.
        page.qfq.setupWebPageConfig("{\"toolbar\":{\"title\":\"Set\"},\"buttonInfo\":{\"hasRefresh\":true}}");
        host.pump(100);
        assertEquals("Set", text(page.activity, R.id.title_tv));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.refresh_iv).getVisibility());

        page.qfq2019.openOuterUrl("https://example.com/news", "{}");
        host.pump(100);
        // The outer URL leaves the app as an ACTION_VIEW intent, read from the host's started
        // list.
        assertEquals(Intent.ACTION_VIEW, lastStarted(host).getAction());
        assertEquals("https://example.com/news", lastStarted(host).getDataString());
        page.qfq2019.openApp("weixin://dl/scan", "{}");
        host.pump(100);
        assertEquals("weixin://dl/scan", lastStarted(host).getDataString());

        List<String> applets = new ArrayList<>();
        // The listener collects what the bridge forwards, and the assert follows the call directly
        // with no pump.
        AppCompatAdSdk.getUserManager().setWxBindListener((code, params) -> applets.add(code + " " + params));
        page.qfq2019.openWechatMicrApp("gh_applet", "pages/index");
        assertEquals(List.of("gh_applet pages/index"), applets);

        page.qfq2019.openPageAd("{\"code\":\"feed_csj\"}");
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        assertTrue(host.front() instanceof AppCompatPageAdActivity);
        // The page-ad activity receives the code under the extra name codeId.
        assertEquals("feed_csj", host.front().getIntent().getStringExtra("codeId"));
    }

    @Test
    public void dialogsOpenCloseAndHandTheButtonBackToThePage() {
        GameHost host = WebPage.startApp();
        WebPage page = WebPage.open(host, WebPage.URL + "dialogs", null);
        String from = WebPage.URL + "dialogs";
        String json = "{\"title\":\"Win\",\"topButtonInfo\":{\"text\":\"Get\",\"data\":\"get_coin\"}}";
        // Indexed by dialog type 0 to 5. Types 4 and 5 both open the take-pop activity.
        Class<?>[] screens = {AppCompatPopAdWindowActivity.class, AppCompatPopRedWindowActivity.class,
                AppCompatPackPopActivity.class, AppCompatPackPop2Activity.class,
                AppCompatTakePopActivity.class, AppCompatTakePopActivity.class};
        for (int type = 0; type <= 5; type++) {
            page.qfq.openDialogWithType(type, from, json);
            assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
            Activity pop = host.front();
            assertSame(screens[type], pop.getClass());
            // The tap is checked only for type 0: it reaches the page as onDialogButtonClick with
            // the button's data and the from URL.
            if (type == 0) {
                host.run("!tap Get");
                assertEquals("javascript:QFQ.onDialogButtonClick('get_coin','" + from + "')", page.lastLoaded());
            }
            // Each pop must finish before the next type opens, because the waits compare the front
            // against page.activity.
            page.qfq.closeDialog(from);
            assertTrue(host.waitUntil(() -> host.front() == page.activity, 10000));
            assertTrue(pop.isFinishing());
            assertSame(page.activity, host.front());
        }

        // Here fromUrl goes inside the JSON, and popAdWindowFinish closes the pop by that same
        // URL.
        page.qfq2019.openPopAdWindow("{\"fromUrl\":\"" + from + "\",\"title\":\"Pop\"}");
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        Activity pop = host.front();
        assertEquals("Pop", text(pop, R.id.popWindowTitleTv));
        page.qfq2019.popAdWindowFinish(from);
        assertTrue(host.waitUntil(() -> host.front() == page.activity, 10000));
        assertTrue(pop.isFinishing());

        page.qfq.openExpPopDialog(from, json);
        assertTrue(host.waitUntil(() -> host.front() != page.activity, 10000));
        pop = host.front();
        assertTrue(pop instanceof AppCompatPopActivity);
        host.run("!tap Get");
        assertEquals("javascript:QFQ.onDialogButtonClick('get_coin','" + from + "')", page.lastLoaded());
        // The exp pop is closed through QFQ2019's gameAdWindowFinish with the same from URL.
        page.qfq2019.gameAdWindowFinish(from);
        assertTrue(host.waitUntil(() -> host.front() == page.activity, 10000));
        assertTrue(pop.isFinishing());
    }

    @Test
    public void dataAndIdentity() throws Exception {
        GameHost host = WebPage.startApp();
        // bindUser goes through the host before the page opens. The first answer has its 'callback
        // 200 ' prefix removed, leaving the login JSON that the token and member id checks use.
        JSONObject login = new JSONObject(answer(host, "{\"actionName\":\"bindUser\",\"arguments\":\"{}\"}").get(0)
                .replaceFirst("^callback 200 ", ""));
        WebPage page = WebPage.open(host, WebPage.URL + "data", null);

        // In this round trip, a removed key reads back as null.
        page.qfq2019.writeData("level", "7");
        assertEquals("7", page.qfq2019.readData("level"));
        page.qfq2019.removeData("level");
        assertNull(page.qfq2019.readData("level"));

        // sign keeps the given fields and adds _appid plus a _sign of 32 lowercase hex characters.
        JSONObject signed = new JSONObject(page.qfq2019.sign("{\"level\":3}"));
        assertEquals(3, signed.getInt("level"));
        assertEquals("demo_app", signed.getString("_appid"));
        assertTrue(signed.getString("_sign").matches("[0-9a-f]{32}"));
        // The formatParams output of each bridge must decrypt back to the exact input.
        assertEquals("{\"a\":1}", decrypt(page.qfq.formatParams("{\"a\":1}")));
        assertEquals("{\"a\":1}", decrypt(page.qfq2019.formatParams("{\"a\":1}")));

        assertEquals(login.getJSONObject("ext").getString("token"), page.qfq2019.getToken());
        assertEquals(login.getJSONObject("model").getString("id"), page.qfq2019.getMemberId());
        assertTrue(page.qfq.getDistinctId().startsWith("demo_app_"));
        assertEquals(1, page.qfq.getAdTurn());
        assertEquals(1, page.qfq.getTurn());
        // getConfig is static, so it reads shared config rather than anything on this page's
        // instance.
        assertTrue(AppCompatJsInterface2.getConfig().contains("\"reward_csj_un\""));
        assertFalse(page.qfq.isAdPopConfirm());

        page.qfq.track("page_open", "{\"from\":\"data\"}");
        // The track event reaches the backend later, so the test waits until the recorded track
        // events contain the name.
        host.waitUntil(() -> BackendServer.shared().getState().events("track").toString().contains("page_open"), 10000);
        assertTrue(BackendServer.shared().getState().events("track").toString().contains("page_open"));
        // Called through the host's script runner. The nested escapes make the second argument the
        // JSON object with from set to data.
        host.run("!js QFQ.trackStrict(\"page_strict\",\"{\\\"from\\\":\\\"data\\\"}\")");
        host.waitUntil(() -> BackendServer.shared().getState().events("track").toString().contains("page_strict"), 10000);
        assertTrue(BackendServer.shared().getState().events("track").toString().contains("page_strict"));

        // The values land in the config manager's user ext. The delta of 0 means 1.5 must match
        // exactly.
        page.qfq2019.synchronizeCoin(55);
        page.qfq2019.synchronizeCash(1.5);
        assertEquals(55, AppCompatConfigManager.getInstance().getUserInfo().getExt().getCoin());
        assertEquals(1.5, AppCompatConfigManager.getInstance().getUserInfo().getExt().getBonusCash(), 0);
    }

    @Test
    public void deviceAndApps() throws Exception {
        GameHost host = WebPage.startApp();
        WebPage page = WebPage.open(host, WebPage.URL + "device", null);
        Context app = RuntimeEnvironment.getApplication();

        // The app's own package counts as installed and an unknown package does not.
        assertTrue(page.qfq2019.hasInstall(app.getPackageName(), "{}"));
        assertFalse(page.qfq2019.hasInstall("com.example.none", "{}"));
        assertEquals("AdSdk Demo", page.qfq2019.getAppName());
        assertTrue(page.qfq2019.hasCheckAppStatePermission());

        page.qfq2019.downloadApp("http://127.0.0.1:1/game.apk", "Game", "com.example.game", "{}");
        // Robolectric records the started download service. Its parcel carries the URL and name
        // given to downloadApp, and a toast reports the start.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AppCompatDownloadModel model = download.getParcelableExtra(AppCompatDownloadApkService.EXTRA_APP_INFO);
        assertEquals(AppCompatDownloadApkService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/game.apk", model.pkUrl);
        assertEquals("Game", model.pkName);
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());

        // With no usage event for the package the callback gets '2'. After a resumed event one
        // second ago, checked with the 60 passed, it gets '1'.
        page.qfq2019.checkIfAppHasRunning("com.example.game", "{}", 60, "onRunning");
        assertEquals("javascript:onRunning('2')", page.lastLoaded());
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.game")
                        .setTimeStamp(System.currentTimeMillis() - 1000)
                        .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        page.qfq2019.checkIfAppHasRunning("com.example.game", "{}", 60, "onRunning");
        assertEquals("javascript:onRunning('1')", page.lastLoaded());

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        page.qfq2019.copyText("invite-42");
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.qfq2019.launchPluginType("{\"type\":0,\"download\":{\"pkgUrl\":\"http://127.0.0.1:1/plugin.apk\","
                + "\"pkgName\":\"plugin\",\"versionName\":\"1.0\"}}");
        // launchPluginType puts JSON on the clipboard whose beginPkg is the host app's package.
        // With nothing installed, it also starts a download of the plugin URL.
        JSONObject plugin = new JSONObject(clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getPackageName(), plugin.getString("beginPkg"));
        model = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getParcelableExtra(AppCompatDownloadApkService.EXTRA_APP_INFO);
        assertEquals("http://127.0.0.1:1/plugin.apk", model.pkUrl);
        // an installed plugin newer than the one asked for, 2.0 against 1.10, is opened, not downloaded
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.plugin";
        installed.versionName = "2.0";
        // Installed as com.example.plugin while the request names plugin. The test expects that
        // install's MainActivity to be started and no download service.
        shadowOf(app.getPackageManager()).installPackage(installed);
        page.qfq2019.launchPluginType("{\"type\":0,\"download\":{\"pkgUrl\":\"http://127.0.0.1:1/plugin.apk\","
                + "\"pkgName\":\"plugin\",\"versionName\":\"1.10\"}}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The null check makes a missing launch fail as a value mismatch rather than a
        // NullPointerException.
        assertEquals("com.example.plugin.activity.MainActivity", opened == null ? null : opened.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Given a path with no file, the page hears '0'.
        page.qfq.reinstallApk("/sdcard/none.apk", "onInstall", "{}");
        assertEquals("javascript:QFQ:onInstall('0')", page.lastLoaded());

        // WeChat share: the share component sends the text to WeChat, to a chat or to moments;
        // WeChat's answer reaches the page's callback
        page.qfq2019.share("wechat", "come and play", "onShare", "{\"id\":1}");
        // The share answer comes later, so the test waits for the callback. The extra JSON is
        // passed back unchanged as the second argument.
        host.waitUntil(() -> page.lastLoaded().startsWith("javascript:onShare"), 10000);
        assertEquals("javascript:onShare('0','{\"id\":1}')", page.lastLoaded());
        // The host's script runner returns the lines its call produced, here the page load from
        // the share.
        assertEquals(List.of("page loads javascript:onShare('0','a2')"),
                host.run("!js QFQ2019.share(\"moment\",\"beat my score\",\"onShare\",\"a2\")"));
        // The share component's log, in order: the chat share first, then the moments share.
        assertEquals(List.of("shared to a chat: come and play", "shared to moments: beat my score"),
                ShadowLog.getLogsForTag("WXApiStandIn").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void pageUi() throws Exception {
        GameHost host = WebPage.startApp();
        // Pull-to-refresh is enabled in this page config, and the refresh checks below rely on it.
        WebPage page = WebPage.open(host, WebPage.URL + "ui", "{\"toolbar\":{\"title\":\"UI\"},\"buttonInfo\":{\"hasPullToRefresh\":true}}");

        // Type 1 is a plain toast that can be read at once. Type 2 is called from another thread
        // and shows a progress view that must reach LoadSuccess.
        page.qfq.showToastWithType(1, "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        fromScript(() -> page.qfq.showToastWithType(2, "ok"));
        host.waitUntil(() -> page.activity.findViewById(R.id.progress) != null, 10000);
        AppCompatStyleProgress status = page.activity.findViewById(R.id.progress);
        host.waitUntil(() -> status.getStatus() == AppCompatStyleProgress.Status.LoadSuccess, 10000);
        assertEquals(AppCompatStyleProgress.Status.LoadSuccess, status.getStatus());

        // The overlay text appears in the window after pumping, and findText returns null once
        // hideLoading has run.
        page.qfq.showLoading("1", "Loading coins");
        host.pump(100);
        View decor = page.activity.getWindow().getDecorView();
        assertTrue(GameHost.findText(decor, "Loading coins").isShown());
        page.qfq.hideLoading();
        host.pump(100);
        assertNull(GameHost.findText(decor, "Loading coins"));

        // After the true-then-false pair, the web view's reload must have been invoked exactly
        // once.
        page.qfq.pullToRefreshNative(true);
        page.qfq.pullToRefreshNative(false);
        host.pump(100);
        assertEquals(1, shadowOf(page.web).getReloadInvocations());
        ((AppCompatWebViewActivity) page.activity).getSwipeRefreshLayout().setRefreshing(true);
        // stopPullToRefresh is called off the main thread, so the test waits for refreshing to
        // stop.
        fromScript(page.qfq::stopPullToRefresh);
        host.waitUntil(() -> !((AppCompatWebViewActivity) page.activity).getSwipeRefreshLayout().isRefreshing(), 10000);
        assertFalse(((AppCompatWebViewActivity) page.activity).getSwipeRefreshLayout().isRefreshing());

        // The bridge reports the same status bar height as the SDK helper, and it must be
        // positive.
        assertEquals(AppCompatInnerEventUtil.getStatusHeight(page.activity), page.qfq.getStatusBarHeight());
        assertTrue(page.qfq.getStatusBarHeight() > 0);

        // onQfqReady sends onShow. After a hash change, going to the background and back sends
        // onShow again.
        page.qfq.onQfqReady();
        assertEquals("javascript:onShow()", page.lastLoaded());
        page.web.loadUrl(WebPage.URL + "ui#next");
        host.run("!background");
        host.run("!foreground");
        assertEquals("javascript:onShow()", page.lastLoaded());

        // the page closes; the loading overlay of the next page is made for that page
        page.activity.finish();
        // Waits up to 5000 ms for the finished page to leave the front; the next page then opens
        // from whatever is in front.
        host.waitUntil(() -> host.front() != page.activity, 5000);
        WebPage next = WebPage.open(host, WebPage.URL + "ui", null);
        next.qfq.showLoading("1", "Loading gems");
        View nextDecor = next.activity.getWindow().getDecorView();
        host.waitUntil(() -> GameHost.findText(nextDecor, "Loading gems") != null, 5000);
        // The overlay's view must belong to the new activity, so an overlay kept from the finished
        // page fails here.
        assertSame(next.activity, GameHost.findText(nextDecor, "Loading gems").getContext());
        next.qfq.hideLoading();
    }
}
