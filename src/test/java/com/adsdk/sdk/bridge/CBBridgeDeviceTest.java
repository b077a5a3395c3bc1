/*
 * Checks the bridge actions whose effect lands on the device instead of in an answer: opening the
 * SDK web page, vibrating, leaving for the market page, showing a splash on a warm start, and
 * exiting. Robolectric shadows record the vibration time, GameHost records the started intents and
 * the exit status, and all steps share one host, so stopGame has to stay last.
 */
package com.adsdk.sdk.bridge;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static com.adsdk.sdk.bridge.CBBridgeTest.cmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.adsdk.sdk.activity.SplashActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatExtWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 4, the bridge's actions that act on the device: web page, vibrator, market, warm start, exit. */
@RunWith(RobolectricTestRunner.class)
public class CBBridgeDeviceTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    /**
     * The most recent intent GameHost saw started; the market actions are checked through it
     * because the front activity stays the game.
     */
    private static Intent lastStart(GameHost host) {
        return host.started.get(host.started.size() - 1);
    }

    @Test
    public void actionsActOnTheDevice() {
        GameHost host = new GameHost();
        GameActivity game = host.start();
        host.run("!agree");
        // initSdk runs first so every later action works with the fetched config.
        answer(host, cmd("initSdk", "{}"));

        // openWeb: the SDK's external web page with the URL
        host.run(cmd("openWeb", "{\"url\":\"https://example.com/news\"}"));
        assertTrue(host.front() instanceof AppCompatExtWebActivity);
        assertEquals("https://example.com/news", host.front().getIntent().getStringExtra("ext_webView_from_url"));
        host.run("!back");
        assertTrue(host.front() instanceof GameActivity);

        // shake: vibrates for the given seconds when VIBRATE is granted, else does nothing
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        ShadowVibrator shadowVibrator = shadowOf(vibrator);
        host.run(cmd("shake", "{\"time\":1.5}"));
        // The argument is in seconds: 1.5 becomes 1500 ms.
        assertEquals(1500, shadowVibrator.getMilliseconds());
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.VIBRATE);
        host.run(cmd("shake", "{\"time\":3}"));
        // With VIBRATE denied the recorded time stays at the earlier 1500 instead of 3000, showing
        // the second call did not vibrate.
        assertEquals(1500, shadowVibrator.getMilliseconds());

        // openAppStore, openAppEvaluate: the app leaves to the market's page of this app
        host.run(cmd("openAppStore", "{}"));
        assertEquals(Intent.ACTION_VIEW, lastStart(host).getAction());
        // The market URI carries this app's package name; openAppEvaluate adds showAllReviews=true
        // to the same URI.
        assertEquals("market://details?id=com.adsdk.sdk", lastStart(host).getDataString());
        host.run(cmd("openAppEvaluate", "{}"));
        assertEquals("market://details?id=com.adsdk.sdk&showAllReviews=true", lastStart(host).getDataString());
        assertTrue(host.front() instanceof GameActivity);

        // openActiveAd: no splash now; a return to the foreground loads the splash
        host.run(cmd("openActiveAd", "{\"adCode\":\"splash_csj\"}"));
        // openActiveAd only arms the splash; nothing opens while the game stays in front.
        assertTrue(host.front() instanceof GameActivity);
        host.run("!background");
        // Waiting for the process lifecycle to drop to CREATED makes sure the background is seen
        // before the return to the foreground.
        host.waitUntil(() -> ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.CREATED, 20000);
        host.run("!foreground");
        host.waitUntil(() -> host.front() instanceof SplashActivity, 20000);
        assertTrue(host.front() instanceof SplashActivity);
        assertEquals("splash_csj", host.front().getIntent().getStringExtra("adCode"));
        // The splash then closes by itself and the game is in front again.
        host.waitUntil(() -> host.front() instanceof GameActivity, 20000);
        assertTrue(host.front() instanceof GameActivity);

        // stopGame without a vivo config: every activity finishes, then the process exits
        host.run(cmd("stopGame", "{}"));
        // Without a vivo config no dialog is shown; exit status 0 is recorded on the host straight
        // away.
        assertEquals(Integer.valueOf(0), host.exitStatus);
        Activity front = host.front();
        // The front may already be gone, finishing or destroyed; any of these counts as closed.
        assertTrue(front == null || front.isFinishing() || front.isDestroyed());
        assertTrue(game.isFinishing() || game.isDestroyed());
    }
}
