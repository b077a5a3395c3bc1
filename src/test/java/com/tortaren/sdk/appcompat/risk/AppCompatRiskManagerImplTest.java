package com.tortaren.sdk.appcompat.risk;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;
import game.GameHost;

/** Device risk: the user check, reports recorded at the server, the risk screens and the cached verdicts. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatRiskManagerImplTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void userCheckAndReportsReachTheServerAndTheRiskScreen() {
        GameHost host = new GameHost();
        host.start();
        AppCompatRiskManager risk = AppCompatAdSdk.getRiskManager();
        // a device check (run 3 s after its call) before the ad config has come finds nothing to
        // check against; it must not keep the device check after login below from running
        risk.checkRiskDevice();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        host.run("!agree");
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        host.awaitAnswer("callback 200 ", 10000);
        BackendState state = BackendServer.shared().getState();
        List<Integer> answers = Collections.synchronizedList(new ArrayList<>());

        // no user id: no verdict at once; an ordinary device: the server asks for no deeper check, so no verdict (0)
        risk.checkUserRisk(host.front(), "", answers::add);
        risk.checkUserRisk(host.front(), "user_1", answers::add);
        host.waitUntil(() -> answers.size() >= 2, 10000);
        assertEquals(List.of(0, 0), answers);
        // an emulator: the server's verdict is risk (1); the host's plain check then opens the risk screen with a feed
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        risk.checkUserRisk(host.front(), "user_1", answers::add);
        host.waitUntil(() -> answers.size() >= 3, 10000);
        assertEquals(List.of(0, 0, 1), answers);
        risk.checkUserRisk(host.front(), "user_1");
        host.waitUntil(() -> shows(host.front(), 1), 10000);
        assertScreen(host.front(), 1);
        assertEquals("系统检测异常用户", text(host.front(), R.id.tv_tips));
        ViewGroup ads = host.front().findViewById(R.id.ad_container);
        host.waitUntil(() -> ads.getChildCount() > 0, 10000);
        assertTrue(ads.getChildCount() > 0);

        // a report is recorded once at the server and opens the screen of its reason
        risk.reportRiskDevice(true, AppCompatSqliteManager.RISK_REASON_HIGH_ECPM, "highEcpmCount:5 target:5");
        String deviceKey = MMKV.defaultMMKV().decodeString("risk_device_key");
        host.waitUntil(() -> state.riskReportCount(deviceKey) > 0, 10000);
        host.waitUntil(() -> shows(host.front(), 5), 10000);
        assertEquals(1, state.riskReportCount(deviceKey));
        assertScreen(host.front(), 5);
        risk.reportRiskDevice(false, AppCompatSqliteManager.RISK_REASON_HIGH_ECPM, "again");
        host.pump(1500);
        assertEquals(1, state.riskReportCount(deviceKey));

        // after login the device check finds the reported device: remote screen, cached verdict, no more ads
        assertFalse(risk.isRiskDeviceByCache(false));
        host.run("{\"actionName\":\"bindUser\",\"arguments\":\"{}\"}");
        host.waitUntil(() -> risk.isRiskDeviceByCache(false), 10000);
        host.waitUntil(() -> shows(host.front(), 8), 10000);
        assertScreen(host.front(), 8);
        assertTrue(risk.isRiskDeviceByCache(false));
        // its feedback button opens the customer service page
        host.run("!tap tv_feedback");
        assertTrue(host.front() instanceof AppCompatWebViewActivity);
        assertTrue(host.front().getIntent().getStringExtra("ext_webView_from_url").endsWith("page/help/feedbacklist"));
        host.run("!back");
        assertScreen(host.front(), 8);
        assertTrue(answer(host, "{\"actionName\":\"loadAd\",\"arguments\":\"{\\\"adType\\\":0,\\\"adCode\\\":\\\"feed_csj\\\"}\"}")
                .toString().contains("AdLoader create failed"));

        // its button leaves the app: the home screen, the process killed, exit 0
        host.run("!tap tv_action");
        assertEquals(Integer.valueOf(0), host.exitStatus);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static boolean shows(Activity front, int type) {
        return front instanceof AppCompatRiskActivity && text(front, R.id.tv_info).startsWith("异常信息：" + type + "-");
    }

    private static void assertScreen(Activity front, int type) {
        assertTrue(String.valueOf(front), front instanceof AppCompatRiskActivity);
        assertTrue(text(front, R.id.tv_info), text(front, R.id.tv_info).startsWith("异常信息：" + type + "-"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
