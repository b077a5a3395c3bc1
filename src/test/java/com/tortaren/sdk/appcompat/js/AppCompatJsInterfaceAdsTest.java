/*
 * Drives the ad calls of both bridge objects from one opened page against a local backend whose ad
 * config is rewritten before any test in the class runs, then checks the JavaScript the page is
 * told to load after each ad. The class setup reads the backend's ad config file, blanks the id of
 * every platform on the csj and csj_un channels, writes the result to a temp file and points the
 * backend at it through a system property before starting it. The single test walks reward,
 * full-screen, QFQ2019 reward, interaction and dialog-wrapped videos in order. It closes ads
 * through the shared close helper and counts type-4 videos across the whole run.
 */
package com.tortaren.sdk.appcompat.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatCsjAdDialogActivity;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog1Activity;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog2Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.BackendServer;
import game.GameHost;

/**
 * Ads from a page, on a served config whose Pangle (csj) and GroMore (csj_un) entries have no app
 * id, so Pangle never starts: its ads fail and the TopOn backup ("backup") serves instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCompatJsInterfaceAdsTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Parsed as a Gson tree so the platform entries can be edited in place before being
        // written back out.
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(new File(BackendServer.ADCONFIG_FILE).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        config.getAsJsonObject("model").getAsJsonArray("platform").forEach(platform -> {
            String channel = platform.getAsJsonObject().get("channel").getAsString();
            // Only these two channels get an empty id; other platform entries keep what the file
            // gave them.
            if (channel.equals("csj") || channel.equals("csj_un")) {
                platform.getAsJsonObject().addProperty("id", "");
            }
        });
        // A temp copy leaves the backend's own file untouched, and deleteOnExit removes the copy
        // when the JVM ends.
        File file = File.createTempFile("adconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        // The property has to be set before startIfNeeded so that the server starts on the edited
        // copy.
        System.setProperty(BackendServer.ADCONFIG_PROPERTY, file.getPath());
        BackendServer.startIfNeeded();
    }

    /** Once the ad in front has drawn its close control, the user closes it. */
    private static void close(GameHost host) {
        // Waits up to 10000 ms for the close control's text in the front window, and also for
        // layout, because a view that is not laid out has no size to tap yet.
        host.waitUntil(() -> {
            View control = GameHost.findText(host.front().getWindow().getDecorView(), "关闭");
            return control != null && control.isLaidOut();
        }, 10000);
        host.run("!tap 关闭");
    }

    private static Class<?> lastStarted(GameHost host) throws ClassNotFoundException {
        // The most recent recorded intent; with none recorded, get(-1) throws.
        Intent intent = host.started.get(host.started.size() - 1);
        return Class.forName(intent.getComponent().getClassName());
    }

    @Test
    public void adsFromAPageEndInItsCallbacks() throws Exception {
        GameHost host = WebPage.startApp();
        WebPage page = WebPage.open(host, WebPage.URL + "ads", null);
        // A baseline, so the later asserts check the increase (one after the first reward, three
        // by the end) rather than an absolute count.
        int rewardsBefore = page.qfq2019.getVideoCountWithType(4);

        // reward video on Pangle fails, its TopOn backup plays, the page hears the close
        page.qfq.showVideoAdWithType(4, "reward_csj", "{\"actionId\":\"a1\",\"taskId\":\"t1\"}");
        close(host);
        assertEquals("javascript:QFQ.onVideoAdClose('b6300000000005','10.0')", page.lastLoaded());
        assertEquals(rewardsBefore + 1, page.qfq2019.getVideoCountWithType(4));

        // full-screen video: Pangle fails without a backup (error), TopOn plays (close)
        page.qfq.showVideoAdWithType(5, "fullscreen_csj", null);
        // There is no close here, because with the csj code the error callback is already the last
        // load.
        assertEquals("javascript:QFQ.onVideoAdError()", page.lastLoaded());
        page.qfq.showVideoAdWithType(5, "fullscreen_top_un", null);
        close(host);
        assertEquals("javascript:QFQ.onVideoAdClose('b6300000000006','10.0')", page.lastLoaded());

        // QFQ2019's reward video: the page hears it once the reward is verified
        page.qfq2019.showRewardVideo("reward_top_un", "{\"actionId\":\"a2\"}");
        // The QFQ2019 callback comes before the ad is closed, so the test waits for it first and
        // closes afterwards.
        host.waitUntil(() -> page.lastLoaded().contains("QFQ2019"), 10000);
        assertEquals("javascript:QFQ2019.rewardVideoCloseCallback()", page.lastLoaded());
        close(host);

        // interaction ad in the page, then as its own screen
        page.qfq.openInteractionDialog("interaction_top_un", 1, "{\"launchActivity\":false}");
        close(host);
        page.qfq.openInteractionDialog("interaction_top_un", 1, "{\"launchActivity\":true,\"actionId\":\"a3\"}");
        // With launchActivity true the ad opens as its own activity, so the test waits for a new
        // front activity. The earlier false call only needed closing.
        host.waitUntil(() -> host.front() != page.activity, 10000);
        Activity dialog = host.front();
        assertTrue(dialog instanceof AppCompatCsjAdDialogActivity);
        assertEquals("interaction_top_un", dialog.getIntent().getStringExtra("code"));
        close(host);
        assertTrue(dialog.isFinishing());

        // video dialogs 1 and 2, then the ad after the dialog's time
        page.qfq.pullVideoWithDialog(1, "{\"adConfig\":{\"time\":1,\"adType\":4,\"adCode\":\"reward_top_un\"},"
                + "\"textInfo\":{\"preDesc\":\"Get\",\"number\":\"100\",\"unit\":\"coins\"}}");
        host.waitUntil(() -> host.front() != page.activity, 10000);
        // Dialog type 1 is identified by the class in the last started intent, not by the front
        // activity.
        assertEquals(AppCompatVideoDialog1Activity.class, lastStarted(host));
        close(host);
        assertEquals("javascript:QFQ.onVideoAdClose('b6300000000005','10.0')", page.lastLoaded());
        page.qfq.pullVideoWithDialog(2, "{\"adConfig\":{\"time\":1,\"adType\":5,\"adCode\":\"fullscreen_top_un\"},"
                + "\"text1\":\"Double\",\"text2\":\"your coins\"}");
        host.waitUntil(() -> host.front() != page.activity, 10000);
        assertEquals(AppCompatVideoDialog2Activity.class, lastStarted(host));
        // For dialog 2 the close control is looked for in the page activity's own window.
        host.waitUntil(() -> GameHost.findText(page.activity.getWindow().getDecorView(), "关闭") != null, 10000);
        assertNotNull(GameHost.findText(page.activity.getWindow().getDecorView(), "关闭"));
        close(host);
        assertEquals("javascript:QFQ.onVideoAdClose('b6300000000006','10.0')", page.lastLoaded());
        assertEquals(rewardsBefore + 3, page.qfq2019.getVideoCountWithType(4));
    }
}
