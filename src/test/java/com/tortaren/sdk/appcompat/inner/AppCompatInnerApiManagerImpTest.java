/*
 * Runs one scenario on the inner API and the user manager after agreeing and starting the SDK.
 * Readiness turns true after initSdk. The game module only toasts until bindUser logs a user in,
 * and after that it starts the web view activity. Refreshed coin and cash values are read back
 * from the cache, closeApp succeeds and leaves an optimize event on the backend, the update check
 * returns a model or null depending on what the backend offers, and an applet launch reaches the
 * bind listener.
 */
package com.tortaren.sdk.appcompat.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatUserManager;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.inner.entities.AppCompatUpdateInfoModel;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** Job 11 and the inner API: readiness, cached coins and cash, closeApp, the update check, game module, WeChat relay. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatInnerApiManagerImpTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void innerApiAndUserModulesFollowTheConfigAndTheLogin() {
        GameHost host = new GameHost();
        host.start();
        host.run("!agree");
        AppCompatInnerApiManager api = AppCompatSdkInnerApi.getApiManager();
        AppCompatUserManager users = AppCompatAdSdk.getUserManager();
        // Before initSdk the SDK is not ready, even though the host has started and the agree
        // command has run.
        assertFalse(api.isSdkReady());
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        host.waitUntil(() -> api.isSdkReady(), 10000);
        assertTrue(api.isSdkReady());

        // the game module needs a logged-in user
        int starts = host.started.size();
        users.openGameModule(host.front(), "1001");
        // Gives the main looper 300 ms so that posted work, such as the toast, runs before the
        // checks.
        host.pump(300);
        assertEquals("用户尚未登录", ShadowToast.getTextOfLatestToast());
        // No activity was started, because no user is logged in yet.
        assertEquals(starts, host.started.size());
        host.run("{\"actionName\":\"bindUser\",\"arguments\":\"{}\"}");
        // bindUser logs a user in through the bridge, and the wait ends once getUser returns one.
        host.waitUntil(() -> users.getUser() != null, 10000);
        int before = host.started.size();
        users.openGameModule(host.front(), "1001");
        host.waitUntil(() -> host.started.size() > before, 10000);
        // The last started intent is the one that openGameModule launched.
        Intent game = host.started.get(host.started.size() - 1);
        assertEquals(AppCompatWebViewActivity.class.getName(), game.getComponent().getClassName());

        // The values are read back right after the refresh calls, with no wait in between.
        api.refreshUserCoin(77);
        api.refreshUserCash(1.5);
        assertEquals(77, users.getUser().getCoin());
        assertEquals(1.5, api.getUserCash(), 0);

        List<String> results = new ArrayList<>();
        api.closeApp(new AppCompatNativeEvent.IQfqResUseListener() {
            @Override
            public void success() {
                results.add("success");
            }

            @Override
            public void fail() {
                results.add("fail");
            }
        });
        host.waitUntil(() -> !results.isEmpty(), 10000);
        assertEquals(List.of("success"), results);
        List<JsonObject> optimize = BackendServer.shared().getState().events("optimize");
        // The newest optimize event is checked, because earlier events share the same list;
        // closeApp leaves one whose id is exit_left.
        assertEquals("exit_left", optimize.get(optimize.size() - 1).get("id").getAsString());

        List<AppCompatUpdateInfoModel> updates = new ArrayList<>();
        // The backend offers version 99.0 marked as required, which arrives as must 1.
        BackendServer.shared().setAppUpdate("99.0", "https://apk.example/app.apk", true, "新版本");
        AppCompatSdkInnerApi.getUpdateManager().checkAppUpdateInfo(updates::add);
        host.waitUntil(() -> updates.size() == 1, 10000);
        assertEquals("99.0", updates.get(0).getVersion());
        assertEquals(1, updates.get(0).getMust());
        // With no update offered, the callback still fires but passes null, so the list grows to
        // 2.
        BackendServer.shared().setAppUpdate(null, null, false, null);
        AppCompatSdkInnerApi.getUpdateManager().checkAppUpdateInfo(updates::add);
        host.waitUntil(() -> updates.size() == 2, 10000);
        assertEquals(2, updates.size());
        assertNull(updates.get(1)); // no newer version

        // a WeChat applet's launch reaches the host's bind listener
        List<String> binds = new ArrayList<>();
        users.setWxBindListener((code, params) -> binds.add(code + " " + params));
        AppCompatEventUtil.openWechatMicrApp("gh_demo", "pages/pay?id=1");
        // The listener has already run when openWechatMicrApp returns, so the list is checked
        // without any wait.
        assertEquals(List.of("gh_demo pages/pay?id=1"), binds);
    }
}
