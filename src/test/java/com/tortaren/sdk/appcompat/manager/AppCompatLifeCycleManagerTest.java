/*
 * Starts and initialises a GameHost, then follows the lifecycle manager's last activity and
 * foreground flag as the game is sent to the background and back. The backend's recorded track
 * events show app_start and app_end in order. A feed ad loaded afterwards must land in the game
 * activity the manager tracked.
 */
package com.tortaren.sdk.appcompat.manager;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import game.GameHost;

/** Lifecycle: the last activity the bridge works in, foreground state, app_start / app_end. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatLifeCycleManagerTest {

    @BeforeClass
    public static void backend() {
        // Runs before the test so that the host's init and tracking requests reach a running
        // backend.
        BackendServer.startIfNeeded();
    }

    @Test
    public void lastActivityForegroundAndAppStartEndAreTracked() {
        GameHost host = new GameHost();
        host.startAndInit();
        Activity game = host.front();
        AppCompatLifeCycleManager lifeCycle = AppCompatLifeCycleManager.getInstance();
        // Checks identity, not equality: the tracked activity must be the very activity in front.
        assertSame(game, lifeCycle.getLastActivity());
        assertTrue(lifeCycle.isForeground());

        host.run("!background");
        host.waitUntil(() -> !lifeCycle.isForeground(), 10000);
        assertFalse(lifeCycle.isForeground());
        host.run("!foreground");
        // Checked without a wait, unlike going to the background above.
        assertTrue(lifeCycle.isForeground());
        // Waits until three app_ events are recorded, so the list comparison below sees the whole
        // sequence.
        host.waitUntil(() -> tracked().size() >= 3, 10000);
        // app_end carries the seconds of the foreground stretch that ended
        assertEquals(List.of("app_start 1", "app_end true", "app_start 0"), tracked());
        // the game's feed ad goes into the last activity
        answer(host, "{\"actionName\":\"loadAd\",\"arguments\":\"{\\\"adType\\\":0,\\\"adCode\\\":\\\"feed_csj\\\"}\"}");
        // A non-null container shows that the ad view was added to the activity the manager had
        // recorded.
        assertTrue(game.findViewById(com.adsdk.sdk.R.id.unity_bridge_feed_container) != null);
    }

    /**
     * Turns each recorded track event named app_… into "name value", in the order the backend
     * recorded them. The value is is_first as an int when present, otherwise whether global_time
     * is above zero: app_start with is_first 1 gives "app_start 1", and app_end with global_time
     * 12 gives "app_end true".
     */
    private static List<String> tracked() {
        return BackendServer.shared().getState().events("track").stream()
                .filter(e -> e.get("eventName").getAsString().startsWith("app_"))
                .map(e -> {
                    JsonObject data = e.getAsJsonObject("sensorData");
                    String name = e.get("eventName").getAsString();
                    return name + " " + (data.has("is_first") ? data.get("is_first").getAsInt() : data.get("global_time").getAsLong() > 0);
                })
                .collect(Collectors.toList());
    }
}
