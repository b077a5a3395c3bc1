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
            assertEquals(List.of(), game.ad("loadAd", 1, splash[0]));
            Activity screen = game.front();
            assertEquals(splash[0], SplashActivity.class, screen.getClass());
            assertNotNull(splash[0], game.adView(splash[1]));
            game.tap(game.control(splash[1], "跳过"), 300);
            assertTrue(splash[0], screen.isFinishing());
            assertSame(gameScreen, game.front());
        }
        game.ad("loadAd", 1, "splash_csj");
        Activity screen = game.front();
        game.host.pump(3500);
        assertTrue(screen.isFinishing());
    }
}
