/*
 * An end-to-end check of the SDK's start-up on a second launch once consent has been stored. It
 * runs in three stages: set up the backend, let the Application's onCreate run init, then assert
 * on the config manager's state, the ad config, the analytics id, the time offset and the
 * announcement screen. The BackendServer and AppCompatConfigManager singletons carry state between
 * stages, so their order matters: the announcement and clock offset are set before onCreate so
 * that init reads them. A time-change broadcast then drives a second server-time fetch, and a
 * rebuilt config with a channel list exercises the match-check timeout.
 */
package com.tortaren.sdk.appcompat.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adsdk.sdk.DemoApplication;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tortaren.sdk.appcompat.AppCompatConfig;
import com.tortaren.sdk.appcompat.activity.AppCompactAnnouncementActivity;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.tool.AppCompatTimeAdjuster;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** Job 6: the app's start with consent stored runs AppCompatAdSdk.init with the manifest's settings. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatConfigManagerTest {

    @BeforeClass
    public static void backend() {
        // Runs once before the test, so the backend is up before any host or Application sends it
        // a request.
        BackendServer.startIfNeeded();
    }

    @Test
    public void appStartWithConsentSyncsTimeFetchesConfigStartsAdSdksAndOpensAnnouncement() {
        // Set before launch so that init receives it; the true flag comes back as the forceClose
        // extra checked further down.
        BackendServer.shared().setAnnouncement("https://notice.example/off", true);
        GameHost host = new GameHost();
        host.start();
        // Stores the consent that the following onCreate relies on to go on from preInit to init.
        host.run("!agree");
        // the server's clock runs an hour ahead of the device's
        BackendServer.shared().setClockOffset(3600_000L);

        // next launch: consent is stored, so the Application runs init after preInit
        DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
        // Calling onCreate again on the same Application stands for the next launch.
        app.onCreate();
        // Waits up to 10000 ms for the announcement screen; the checks below rely on init having
        // got at least this far.
        host.waitUntil(() -> host.front() instanceof AppCompactAnnouncementActivity, 10000);

        assertEquals("success", app.getInitResult());
        AppCompatConfigManager manager = AppCompatConfigManager.getInstance();
        assertEquals("demo_app", manager.getAppId());
        assertEquals("demo", manager.getAppChannel());
        assertEquals("AdSdk Demo", manager.getAppName());
        assertFalse(manager.isAppToDebug()); // APPCOMPAT_DEBUG false
        assertNull(manager.getOaid()); // the device has no OAID service
        // The static init flag is read through get() and must be set once init has run.
        assertTrue(AppCompatConfigManager.getIsInit().get());

        AppCompatAdConfig.AdConfigModel config = manager.getAdConfig();
        assertNotNull(config);
        assertEquals(1, config.getAdTurn());
        assertEquals("demo", config.getPlatform_str());
        assertEquals("wx0demo0app0id000", config.getTemplate().getWeChatAppID());
        // Only a lower bound is checked here.
        assertTrue(config.getDay() >= 1);
        // The id comes from the served config's csj_un entry.
        assertEquals("5200001", AppCompatAdUtil.getChannelAdId("csj_un"));
        assertTrue(GMMediationAdSdk.configLoadSuccess()); // csj_un in the config: GroMore started
        assertNotNull(manager.getTtAdManager());

        // The analytics distinct id is the app id and the unique id joined by an underscore, so
        // "demo_app_" followed by the id.
        assertEquals("demo_app_" + manager.getUniqueId(), SensorsDataAPI.sharedInstance().getDistinctId());
        // The offset is adjusted time minus device time; with the server 3600000 ms ahead, an
        // offset of 3599870 differs by 130, well inside the 60000 ms allowed for request and test
        // time.
        long offset = AppCompatTimeAdjuster.getCurrentTimestamp() - System.currentTimeMillis();
        assertTrue("offset " + offset, Math.abs(offset - 3600_000L) < 60_000L);

        assertTrue(host.front() instanceof AppCompactAnnouncementActivity);
        Intent notice = host.front().getIntent();
        assertEquals("https://notice.example/off", notice.getStringExtra("url"));
        assertTrue(notice.getBooleanExtra("forceClose", false));

        // a change of the device's time or zone fetches the server time again
        BackendServer.shared().setClockOffset(-7200_000L);
        // The time-change broadcast must make the adjuster ask the server again, now that the
        // server is 2 hours behind.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The expression is zero when the adjusted time is exactly 7200000 ms behind the device,
        // so this waits until the new offset has been applied.
        host.waitUntil(() -> Math.abs(AppCompatTimeAdjuster.getCurrentTimestamp() - System.currentTimeMillis() + 7200_000L) < 60_000L, 10000);
        offset = AppCompatTimeAdjuster.getCurrentTimestamp() - System.currentTimeMillis();
        assertTrue("offset " + offset, Math.abs(offset + 7200_000L) < 60_000L);
        // Puts the server clock back so that later uses of the shared backend see matching clocks.
        BackendServer.shared().setClockOffset(0);

        // the device match check of a listed channel, whose answer comes after the 2 s timeout:
        // the check passes once, on the timeout; the late answer is not passed on again
        AppCompatConfig appConfig = manager.appConfig;
        // Copies every setting of the current config and adds a channel list that holds only the
        // app's own channel, so the match check applies to this app.
        manager.setAppConfig(new AppCompatConfig.Builder().setAppId(appConfig.getAppId()).setAppName(appConfig.getAppName())
                .setAppChannel(appConfig.getAppChannel()).setAppSecret(appConfig.getAppSecret()).setDebug(appConfig.isDebug())
                .setVivoAdConfig(appConfig.getVivoAdConfig()).setChannelList(List.of(appConfig.getAppChannel())).build());
        List<Boolean> passed = new ArrayList<>();
        // Every result the check passes on is appended here, so the list's length counts the
        // calls.
        manager.checkPermissionRequestState(passed::add);
        // Advancing the main looper by the 2000 ms timeout should deliver the one passing result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(List.of(true), passed);
        // This wait is expected to run out; the assertion below then shows that the late server
        // answer added nothing.
        host.waitUntil(() -> passed.size() > 1, 5000);
        assertEquals(List.of(true), passed);
    }
}
