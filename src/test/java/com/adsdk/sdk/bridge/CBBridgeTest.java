/*
 * Sends each non-ad bridge action as a JSON command line through GameHost and checks its answer,
 * which comes as "callback CODE JSON" after asynchronous work or as "return JSON" straight from
 * host.run. It also provides cmd, answer and only, which the other bridge and activity tests
 * import. The single test runs on one host after consent, in order: errors, init, config refetch,
 * state checks, login, server calls, tracking and storage, with the server checks relying on the
 * user created by bindUser.
 */
package com.adsdk.sdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import backend.BackendServer;
import game.GameHost;

/** Job 4, the bridge's non-ad actions that answer the game, each sent as the start sends it. */
@RunWith(RobolectricTestRunner.class)
public class CBBridgeTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    /**
     * The arguments go in as a quoted JSON string, not a nested object: cmd("initSdk", "{}") gives
     * {"actionName":"initSdk","arguments":"{}"}.
     */
    public static String cmd(String action, String arguments) {
        return "{\"actionName\":\"" + action + "\",\"arguments\":" + JSONObject.quote(arguments) + "}";
    }

    /** Runs the line and waits for its first answer. */
    public static List<String> answer(GameHost host, String line) {
        // Only answers that arrive after this point are returned; the copy holds every one present
        // when the wait ends, which can be more than one.
        int from = host.answers.size();
        host.run(line);
        host.waitUntil(() -> host.answers.size() > from, 20000);
        return new ArrayList<>(host.answers.subList(from, host.answers.size()));
    }

    /** The JSON of the single answer ("callback CODE JSON" or "return JSON"), checking its code. */
    static JSONObject only(List<String> out, String head) throws Exception {
        // Exactly one answer is required, its head must be followed by a space, and the rest must
        // parse as a JSON object, so a bare "callback 200 " fails here and is compared as a whole
        // list instead.
        assertEquals(out.toString(), 1, out.size());
        assertTrue(out.get(0), out.get(0).startsWith(head + " "));
        return new JSONObject(out.get(0).substring(head.length() + 1));
    }

    @Test
    public void actionsAnswerThroughTheBridge() throws Exception {
        GameHost host = new GameHost();
        host.start();
        host.run("!agree");

        // an unknown action or bad JSON: -1 {"message":"fail",...}
        assertEquals("fail", only(answer(host, cmd("noSuchAction", "{}")), "callback -1").getString("message"));
        // Input that is not JSON takes the same -1 path as an unknown action.
        assertEquals("fail", only(answer(host, "{not json"), "callback -1").getString("message"));

        // initSdk, reloadSdk
        assertEquals(Collections.singletonList("callback 200 "), answer(host, cmd("initSdk", "{}")));
        assertEquals(Collections.singletonList("callback 200 "), answer(host, cmd("reloadSdk", "{}")));

        // reAttribution fetches the config again
        AppCompatAdConfig.AdConfigModel config = AppCompatConfigManager.getInstance().getAdConfig();
        assertEquals(Collections.singletonList("callback 200 "), answer(host, cmd("reAttribution", "{}")));
        host.waitUntil(() -> AppCompatConfigManager.getInstance().getAdConfig() != config, 20000);
        assertNotSame(config, AppCompatConfigManager.getInstance().getAdConfig());

        // the three state checks
        assertFalse(only(host.run(cmd("checkAppStatus", "{}")), "return").getBoolean("isWhite"));
        JSONObject state = only(host.run(cmd("checkStateInfo", "{}")), "return");
        assertEquals(Locale.getDefault().getLanguage(), state.getString("language"));
        assertEquals(Locale.getDefault().getCountry(), state.getString("country"));
        assertTrue(only(host.run(cmd("checkNetworkState", "{}")), "return").getBoolean("isOk"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the check reports false; the original info is put back so the
        // server calls below still see a network.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(only(host.run(cmd("checkNetworkState", "{}")), "return").getBoolean("isOk"));
        shadowOf(cm).setActiveNetworkInfo(network);

        // bindUser (no vivo config): the SDK login, answering the server's user
        String userId = only(answer(host, cmd("bindUser", "{}")), "callback 200").getJSONObject("model").getString("id");

        // doPost and doGet on the server's paths; a bad path gives -1 with errCode and errMsg
        JSONObject reward = only(answer(host, cmd("doPost", "{\"path\":\"reward\",\"params\":{\"coin\":5}}")), "callback 200");
        assertEquals(5, reward.getJSONObject("model").getInt("coin"));
        // getuser answers with the same id bindUser returned and the 5 coin just posted.
        JSONObject user = only(answer(host, cmd("doGet", "{\"path\":\"getuser\"}")), "callback 200").getJSONObject("model");
        assertEquals(userId, user.getString("id"));
        assertEquals(5, user.getInt("coin"));
        // An unknown server path comes back as -1 with both errCode and errMsg.
        JSONObject bad = only(answer(host, cmd("doPost", "{\"path\":\"noSuchPath\"}")), "callback -1");
        assertEquals(-1, bad.getInt("errCode"));
        assertTrue(bad.has("errMsg"));

        // track reaches the analytics endpoint with its event and params
        host.run(cmd("track", "{\"eventName\":\"game_level\",\"params\":{\"level\":3}}"));
        // track sends no answer to wait on, so the event is looked up among the backend's recorded
        // track events by its name.
        Supplier<JsonObject> tracked = () -> BackendServer.shared().getState().events("track").stream()
                .filter(e -> e.has("eventName") && "game_level".equals(e.get("eventName").getAsString()))
                .findFirst().orElse(null);
        host.waitUntil(() -> tracked.get() != null, 20000);
        JsonObject last = tracked.get();
        assertTrue(last.get("sensorData").toString().contains("\"level\":3"));

        // writeData then readData; an unknown key reads as {}
        host.run(cmd("writeData", "{\"key\":\"level\",\"value\":\"3\"}"));
        assertEquals("3", only(host.run(cmd("readData", "{\"key\":\"level\"}")), "return").getString("data"));
        // An unknown key gives an empty object, so its length is 0 rather than a data field being
        // present.
        assertEquals(0, only(host.run(cmd("readData", "{\"key\":\"none\"}")), "return").length());
    }
}
