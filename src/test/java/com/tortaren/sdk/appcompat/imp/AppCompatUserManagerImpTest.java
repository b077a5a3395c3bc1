/*
 * Runs one long scenario against the user manager and the shared backend. A reward before initSdk
 * fails, then login, reward and deduct move the coin balance, a reward ticket pays once and its
 * doubling pays again, and answers stubbed without their ext part are checked before logout. Each
 * listener appends one string to results, and next() waits for the oldest one and removes it, so
 * each assertion reads the answer to the call just before it. The cached balance from getUser() is
 * compared with the backend's stored balance to show that both agree.
 */
package com.tortaren.sdk.appcompat.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatUserManager;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatRewardPreviewInfo;
import com.tortaren.sdk.appcompat.model.AppCompatUserInfo;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** Job 11: login, coins and reward tickets through AppCompatAdSdk.getUserManager() and the backend. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatUserManagerImpTest {

    /**
     * Listener answers in arrival order: callbacks append to the end and next() takes from the
     * front.
     */
    private final List<String> results = new ArrayList<>();
    private GameHost host;

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void loginThenRewardDeductAndTicketsChangeTheBalance() throws Exception {
        host = new GameHost();
        host.start();
        host.run("!agree");
        AppCompatUserManager users = AppCompatAdSdk.getUserManager();
        users.reward("sign", 5, "签到", listener());
        // Before initSdk the failure is already present when reward returns, so it is read with
        // remove(0) and not through the waiting next().
        assertEquals("failed sdk尚未初始化", results.remove(0));
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        // Waits up to ten seconds for the config manager's init flag, so that every later call
        // runs against a started SDK.
        host.waitUntil(() -> AppCompatConfigManager.getIsInit().get(), 10000);

        AppCompatUserManager.UserListener login = new AppCompatUserManager.UserListener() {
            @Override
            public void loginSucceed(AppCompatUserInfo userInfo, String response) {
                results.add(response);
            }

            @Override
            public void loginFailed(String msg) {
                results.add("failed " + msg);
            }
        };
        users.login(login);
        // The login response is JSON whose model.id is the user's id, kept so that the backend's
        // stored balance can be queried later.
        String userId = new JSONObject(next()).getJSONObject("model").getString("id");
        // A new user starts at 0 coins, which makes the balance after +50 and -20 equal to 30.
        assertEquals(0, users.getUser().getCoin());

        users.reward("sign", 50, "签到", listener());
        assertEquals("ok 50", next());
        users.deduct("shop", 20, "兑换", listener());
        assertEquals("ok 20", next());
        assertEquals(30, users.getUser().getCoin());
        users.deduct("shop", 100, "兑换", listener()); // more than the balance
        // The refused deduct must report something other than ok and must leave both the cached
        // and the backend balance at 30.
        assertFalse(next().startsWith("ok"));
        assertEquals(30, users.getUser().getCoin());
        assertEquals(30, BackendServer.shared().getState().coinOf(userId));

        List<List<AppCompatRewardPreviewInfo>> offers = new ArrayList<>();
        // The first offer's id becomes the ticket that doReward and doDoubleReward are called
        // with.
        users.requestRewards(10, true, new AppCompatUserManager.RewardListener() {
            @Override
            public void onRewardLoad(List<AppCompatRewardPreviewInfo> rewards) {
                offers.add(rewards);
                results.add("load");
            }

            @Override
            public void onRewardError(String msg) {
                results.add("failed " + msg);
            }
        });
        assertEquals("load", next());
        String ticket = offers.get(0).get(0).getId();
        users.doReward(ticket, 10, "奖励", listener());
        assertEquals("ok 10", next());
        users.doReward(ticket, 10, "奖励", listener()); // a ticket pays once
        assertEquals("failed 奖励不存在或已领取", next());
        // Doubling is accepted on a ticket that doReward has already paid, and it adds another 10.
        users.doDoubleReward(ticket, 10, "翻倍", listener());
        assertEquals("ok 10", next());
        // 30 + 10 from doReward + 10 from doDoubleReward gives 50, in the cache and on the
        // backend.
        assertEquals(50, users.getUser().getCoin());
        assertEquals(50, BackendServer.shared().getState().coinOf(userId));

        // answers without their ext: a paid reward still reaches the listener and the cached balance
        // stays; a login is refused
        Field field = BackendServer.class.getDeclaredField("server");
        // The backend's HttpServer field is private, so it is read by reflection to add handlers
        // with canned answers for the two paths.
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(BackendServer.shared());
        // The canned reward answer has status 0 and a model but no ext, so the listener still sees
        // 10 while the cached balance stays at 50.
        server.createContext("/v1/RewardDo", answer("{\"status\":0,\"msg\":\"ok\",\"model\":{\"id\":\"" + ticket + "\",\"coin\":10}}"));
        server.createContext("/v1/binduser", answer("{\"status\":0,\"msg\":\"ok\",\"model\":{\"id\":\"" + userId
                + "\",\"newMember\":false,\"time\":\"2026-01-01 00:00:00\"}}"));
        users.doReward(ticket, 10, "奖励", listener());
        assertEquals("ok 10", next());
        assertEquals(50, users.getUser().getCoin());
        // The same login listener now gets a failure, because the canned binduser answer has no
        // ext.
        users.login(login);
        assertEquals("failed 数据返回出错", next());
        // Both contexts are removed so the shared server, which outlives this test, does not keep
        // the canned answers.
        server.removeContext("/v1/RewardDo");
        server.removeContext("/v1/binduser");

        users.logout();
        assertNull(users.getUser());
    }

    /**
     * A new listener per call turns succeed into "ok <coin>" and failed into "failed <msg>", which
     * are the strings the assertions compare.
     */
    private AppCompatUserManager.ResponseListener listener() {
        return new AppCompatUserManager.ResponseListener() {
            @Override
            public void succeed(String coin) {
                results.add("ok " + coin);
            }

            @Override
            public void failed(String msg) {
                results.add("failed " + msg);
            }
        };
    }

    /**
     * Always answers 200 with the given body; the declared length is the UTF-8 byte count that is
     * then written.
     */
    private static HttpHandler answer(String body) {
        return exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    /**
     * Waits up to ten seconds and removes the oldest answer; if none arrived, remove(0) throws and
     * the test fails there.
     */
    private String next() {
        host.waitUntil(() -> !results.isEmpty(), 10000);
        return results.remove(0);
    }
}
