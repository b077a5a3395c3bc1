/*
 * Runs the splash path for three splash codes in turn. The game's screen is captured once before
 * the loop, and each round opens a splash, checks it is a SplashActivity holding that code's ad
 * view, clicks its 跳过 control and waits for that same game screen to return. A last splash is
 * opened without any tap to check that it finishes by itself.
 */
package com.tortaren.sdk.appcompat.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adsdk.sdk.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** loadAd 1 (splash) through the bridge: the splash screen shows the code's ad and closes on skip or time-over. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatSplashAdBridgeTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void splashScreenShowsTheAdAndClosesOnSkipOrTimeOver() {
        AdHost game = new AdHost().start();
        Activity gameScreen = game.front();
        String[][] splashes = {{"splash_csj", "887100001"}, {"splash_csj_un", "102200002"}, {"splash_top_un", "b6300000000002"}};
        for (String[] splash : splashes) {
            // The splash call is expected to yield an empty list of bridge messages, unlike the ad
            // calls in the other bridge tests.
            assertEquals(List.of(), game.splash(splash[0], splash[1]));
            Activity screen = game.front();
            assertEquals(splash[0], SplashActivity.class, screen.getClass());
            assertNotNull(splash[0], game.adView(splash[1]));
            game.control(splash[1], "跳过").performClick();
            // The wait compares against the activity captured before the loop, so every round must
            // end back on the same game screen.
            game.host.waitUntil(() -> game.front() == gameScreen, 10000);
            assertTrue(splash[0], screen.isFinishing());
            assertSame(gameScreen, game.front());
        }
        // No tap this time: the assertion uses waitUntil's boolean result, so the splash has to
        // finish on its own within 10000 ms.
        game.splash("splash_csj", "887100001");
        Activity screen = game.front();
        assertTrue(game.host.waitUntil(screen::isFinishing, 10000));
    }
}
