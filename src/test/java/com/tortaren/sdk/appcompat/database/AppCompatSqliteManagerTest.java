package com.tortaren.sdk.appcompat.database;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.risk.AppCompatRiskActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** The ad ledger: shows and clicks of the loaders counted against the risk limits of the server's config. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatSqliteManagerTest {

    private static final String REWARD = "{\"actionName\":\"loadAd\",\"arguments\":\"{\\\"adType\\\":4,\\\"adCode\\\":\\\"reward_csj_un\\\"}\"}";
    private static final String FEED = "{\"actionName\":\"loadAd\",\"arguments\":\"{\\\"adType\\\":0,\\\"adCode\\\":\\\"feed_csj_un\\\"}\"}";

    @BeforeClass
    public static void backend() throws Exception {
        // The server asks for low limits: 3 ad shows a day, the "too often" screen at every 2nd
        // click on one ad, 1 feed a day, a click rate of 60 % from 2 ad shows on; the device is
        // reported on its first risk day.
        JsonObject config = JsonParser.parseString(Files.readString(Path.of(BackendServer.ADCONFIG_FILE))).getAsJsonObject();
        JsonObject risk = config.getAsJsonObject("model").getAsJsonObject("template").getAsJsonObject("riskIndicator");
        risk.addProperty("displayCount", 3);
        risk.addProperty("ctrDisplayCount", 2);
        risk.addProperty("ctr", 60);
        risk.addProperty("clickManyTimesInterval", 2);
        risk.addProperty("feedLimit", 1);
        risk.addProperty("limit", 1);
        File file = File.createTempFile("adconfig", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), config.toString());
        System.setProperty(BackendServer.ADCONFIG_PROPERTY, file.getPath());
        BackendServer.startIfNeeded();
    }

    @Test
    public void showsAndClicksCountAgainstTheConfiguredLimits() {
        GameHost host = startGame();

        // feed limit 1: the first feed shows, the second is refused
        assertTrue(answer(host, FEED).toString().contains("onAdShow"));
        assertTrue(AppCompatAdSdk.getRiskManager().isFeedDisplayOver());
        assertTrue(answer(host, FEED).toString().contains("AdLoader create failed"));

        // the user taps one reward ad twice: the second click opens the "too often" screen, which
        // only closes (no exit, no feedback button)
        assertTrue(answer(host, REWARD).toString().contains("onAdShow"));
        tap(host, "广告 ");
        assertTrue(host.front() instanceof GameActivity);
        tap(host, "广告 ");
        host.waitUntil(() -> host.front() instanceof AppCompatRiskActivity, 10000);
        Activity screen = host.front();
        assertTrue(screen instanceof AppCompatRiskActivity);
        assertEquals("点击太频繁，请歇一会吧！", text(screen, R.id.tv_tips));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_feedback).getVisibility());
        host.run("!tap tv_action");
        assertTrue(host.front() instanceof GameActivity);
        tap(host, "关闭");

        // a second ad, then a click on a feed ad (as the feed loader records it): 1 of the 2 ads
        // shown was clicked (the feed counts in neither), 50 %, under the click rate
        assertTrue(answer(host, REWARD).toString().contains("onAdShow"));
        AppCompatSqliteManager.getInstance().trackAdClick("feed_request_1", AppCompatAdDatabaseHelper.AD_TYPE_FEED, "csj_un");

        // the third ad show reaches displayCount: a risk day at the server, which reaches the
        // limit (1 day), so the device is reported and the screen of the reason opens; no more ads today
        assertTrue(answer(host, REWARD).toString().contains("onAdShow"));
        host.waitUntil(() -> host.front() instanceof AppCompatRiskActivity, 10000);
        String deviceKey = MMKV.defaultMMKV().decodeString("risk_device_key");
        assertEquals(1, BackendServer.shared().getState().riskDays(deviceKey)[0]);
        assertEquals(1, BackendServer.shared().getState().riskReportCount(deviceKey));
        assertTrue(host.front() instanceof AppCompatRiskActivity);
        assertTrue(text(host.front(), R.id.tv_info).startsWith("异常信息：2-"));
        assertTrue(AppCompatAdSdk.getRiskManager().isRiskDeviceToday());
        assertTrue(answer(host, REWARD).toString().contains("AdLoader create failed"));
        assertTrue(text(host.front(), R.id.tv_tips).contains("健康系统"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps (as the user) the view in front whose text starts with prefix, or its parent for an ad's label. */
    private static void tap(GameHost host, String prefix) {
        View view = find(host.front().getWindow().getDecorView(), prefix);
        if (prefix.startsWith("广告")) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.pump(1500);
    }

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

    /** The game's start: consent, then initSdk, waiting for its answer. */
    private static GameHost startGame() {
        GameHost host = new GameHost();
        host.startAndInit();
        return host;
    }
}
