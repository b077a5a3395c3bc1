package com.adsdk.sdk;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** Job 1, app start: preInit when the app is created, init once consent is stored. */
@RunWith(RobolectricTestRunner.class)
public class DemoApplicationTest {

    private static final String INIT = "{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}";

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void initRunsOnceConsentIsStoredAndReportsItsResult() {
        GameHost host = new GameHost();
        host.start();
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // preInit ran when the app was created (settings from the manifest); no config before consent
        assertEquals("demo_app", AppCompatConfigManager.getInstance().getAppId());
        assertEquals("demo", AppCompatConfigManager.getInstance().getAppChannel());
        assertNull(AppCompatConfigManager.getInstance().getAdConfig());
        assertNull(app.getInitResult());
        host.run("!agree");

        // a server whose secret differs answers every signed call with status 401: init fails
        BackendServer.shared().setSecret("other");
        try {
            List<String> out = answer(host, INIT);
            assertEquals(1, out.size());
            assertTrue(out.get(0), out.get(0).startsWith("callback -1 {\"errCode\":-1"));
            // the next start of the process, with consent stored, runs init from the Application
            app.onCreate();
            host.waitUntil(() -> app.getInitResult() != null, 20000);
            assertTrue(app.getInitResult(), app.getInitResult().startsWith("failed: "));
            assertNull(AppCompatConfigManager.getInstance().getAdConfig());
        } finally {
            BackendServer.shared().setSecret(BackendServer.DEFAULT_SECRET);
        }

        // the start's path: the game's initSdk after consent fetches the config and starts the ad SDKs
        assertEquals(Collections.singletonList("callback 200 "), answer(host, INIT));
        assertNotNull(AppCompatConfigManager.getInstance().getAdConfig());
        assertTrue(GMMediationAdSdk.configLoadSuccess());
        app.onCreate();
        host.waitUntil(() -> "success".equals(app.getInitResult()), 20000);
        assertEquals("success", app.getInitResult());
    }
}
