package com.tortaren.sdk.appcompat.network;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** Issue 5: signed, AES-encrypted requests through outer.net, rewritten onto the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatApiManagerTest {

    private static final String INIT = "{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}";

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void wrongSecretIsRefusedThenReloadFetchesConfigAndEncryptedBodyIsRead() {
        GameHost host = new GameHost();
        host.start();
        host.run("!agree");

        // a server whose secret differs from the app's refuses the signature: init fails
        BackendServer.shared().setSecret("other");
        String failed = answer(host, INIT).get(0);
        assertTrue(failed, failed.startsWith("callback -1 "));
        assertNull(AppCompatConfigManager.getInstance().getAdConfig());

        // reloadSdk without a config runs the whole init again
        BackendServer.shared().setSecret(BackendServer.DEFAULT_SECRET);
        assertEquals("callback 200 ", answer(host, INIT).get(0));
        assertNotNull(AppCompatConfigManager.getInstance().getAdConfig());
        assertEquals("callback 200 ", answer(host, INIT).get(0)); // with a config only the ad SDKs restart

        // a POST body to the SDK's hosts is AES-encrypted, except on the nb2/nb3/mini-game hosts
        AppCompatApiManager api = AppCompatApiManager.getInstance();
        assertTrue(api.isNeedAes("https://api.example/v1/"));
        assertFalse(api.isNeedAes("https://game.nb3.example/v1/"));
        List<JSONObject> answers = new ArrayList<>();
        JSONObject body = new JSONObject();
        try {
            body.put("eventId", "api_test_marker");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        api.postAppCompatDataWithPath(null, "eventreport", body, answers::add, null);
        host.waitUntil(() -> !answers.isEmpty(), 10000);
        assertEquals(0, answers.get(0).optInt("status", -1));
        // the server decrypted the body and checked its _sign
        JsonObject event = null;
        for (JsonObject e : BackendServer.shared().getState().events("eventreport")) {
            if (e.has("eventId") && "api_test_marker".equals(e.get("eventId").getAsString())) {
                event = e;
            }
        }
        assertNotNull(event);
        assertEquals("demo_app", event.get("_appid").getAsString());
    }
}
