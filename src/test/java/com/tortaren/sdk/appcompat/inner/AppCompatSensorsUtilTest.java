/*
 * Checks analytics delivery against the backend's record of its track and eventreport calls. A
 * strict event tracked before the SDK starts is held back. The test then starts the analytics
 * library itself with the distinct id the SDK computes, listens to the library's events, and runs
 * agree and initSdk. After that the held event reaches the server once, the install event carries
 * the SDK version, the game's track command goes straight out, and a feed ad's show and click
 * reach eventreport while each tap is tracked.
 */
package com.tortaren.sdk.appcompat.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import backend.BackendState;
import game.GameHost;

/** Analytics: tracked events, the wait for the distinct id, and the ad event reports. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatSensorsUtilTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void eventsReachTheServerOnceTheDistinctIdIsSynced() throws Exception {
        BackendState state = BackendServer.shared().getState();
        GameHost host = new GameHost();
        host.start();
        // a page's strict event before the analytics start: it waits for the distinct id
        AppCompatSensorsUtil.track("page_open", new JSONObject("{\"page\":\"home\"}"), true);
        // A second of pumping shows the event is being held: nothing named page_open has reached
        // the server.
        host.pump(1000);
        assertEquals(List.of(), tracked(state, "page_open"));

        // a later launch: the analytics already hold the distinct id that this launch computes
        SensorsDataAPI.startWithConfigOptions(host.front(), new SAConfigOptions(AppCompatSensorsUtil.SA_SERVER_URL));
        // The id is demo_app_ followed by the config's unique id, the prefix that the later
        // assertion on the distinct id checks.
        SensorsDataAPI.sharedInstance().identify("demo_app_" + AppCompatConfigManager.getInstance().getUniqueId());
        List<JSONObject> recorded = Collections.synchronizedList(new ArrayList<>());
        // The list is synchronized because the library's callbacks add to it while the test thread
        // streams over it.
        SensorsDataAPI.sharedInstance().addEventListener(new SAEventListener() {
            @Override
            public void trackEvent(JSONObject event) {
                recorded.add(event);
            }

            @Override
            public void login() {
            }

            @Override
            public void logout() {
            }

            @Override
            public void identify() {
            }

            @Override
            public void resetAnonymousId() {
            }
        });

        // the SDK start syncs the distinct id, then the waiting event goes out
        host.run("!agree");
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        // Waits for the initSdk answer first, then gives the held event up to 12 seconds to
        // arrive.
        host.awaitAnswer("callback 200 ", 10000);
        host.waitUntil(() -> !tracked(state, "page_open").isEmpty(), 12000);
        String distinctId = SensorsDataAPI.sharedInstance().getDistinctId();
        assertTrue(distinctId, distinctId.startsWith("demo_app_"));
        // the common properties are set on this launch too: the install event carries the SDK version
        host.waitUntil(() -> recorded.stream().anyMatch(e -> "$AppInstall".equals(e.optString("event"))), 10000);
        JSONObject install = recorded.stream().filter(e -> "$AppInstall".equals(e.optString("event"))).findFirst().get();
        assertEquals(AppCompatInnerEventUtil.getSdkVersion(), install.getJSONObject("properties").getString("qfq_sv"));
        // The backend got exactly one sensorsProperties call, and it carried this same distinct
        // id.
        assertEquals(List.of(distinctId), state.events("sensorsProperties").stream()
                .map(e -> e.get("distinctId").getAsString()).collect(Collectors.toList()));
        List<JsonObject> pageOpen = tracked(state, "page_open");
        // The held event went out once, with its own page property and the library's $lib value.
        assertEquals(1, pageOpen.size());
        assertEquals("home", pageOpen.get(0).get("page").getAsString());
        assertEquals("Android", pageOpen.get(0).get("$lib").getAsString());

        // the game's track goes straight out
        host.run("{\"actionName\":\"track\",\"arguments\":\"{\\\"eventName\\\":\\\"level_up\\\",\\\"params\\\":{\\\"level\\\":3}}\"}");
        // The game's params become the event's properties, so level reads back as 3.
        host.waitUntil(() -> !tracked(state, "level_up").isEmpty(), 10000);
        assertEquals(3, tracked(state, "level_up").get(0).get("level").getAsInt());

        // a feed ad's events reach eventreport; its click is reported once, each tap tracked
        host.run("{\"actionName\":\"loadAd\",\"arguments\":\"{\\\"adType\\\":0,\\\"adCode\\\":\\\"feed_csj\\\"}\"}");
        host.waitUntil(() -> reports(state, "onAdShow") > 0, 10000);
        assertEquals(1, reports(state, "onAdShow"));
        // The ad is found by its label prefix, and both clicks go to the label's parent view.
        View ad = find(host.front().getWindow().getDecorView(), "广告 ");
        ((View) ad.getParent()).performClick();
        ((View) ad.getParent()).performClick();
        host.waitUntil(() -> reports(state, "onAdClicked") > 0 && tracked(state, "adOriginalClick").size() > 1, 10000);
        assertEquals(1, reports(state, "onAdClicked"));
        assertEquals(2, tracked(state, "adOriginalClick").size());
    }

    /** The properties of the server's tracked events of that name. */
    private static List<JsonObject> tracked(BackendState state, String name) {
        // Entries without an eventName are skipped, and each match is mapped to its sensorData
        // object.
        return state.events("track").stream()
                .filter(e -> e.has("eventName") && name.equals(e.get("eventName").getAsString()))
                .map(e -> e.getAsJsonObject("sensorData"))
                .collect(Collectors.toList());
    }

    /**
     * Counts eventreport entries for feed_csj with the given methodName; an entry missing either
     * field makes get return null and the call throw.
     */
    private static long reports(BackendState state, String method) {
        return state.events("eventreport").stream()
                .filter(e -> "feed_csj".equals(e.get("code").getAsString()) && method.equals(e.get("methodName").getAsString()))
                .count();
    }

    /**
     * Depth-first search in child index order that returns the first TextView whose text starts
     * with prefix, or null when there is none.
     */
    private static View find(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
