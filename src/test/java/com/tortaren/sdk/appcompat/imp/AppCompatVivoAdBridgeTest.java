/*
 * Sets the manufacturer system property before the host starts, then checks which ad ids serve
 * each type. The reward load and the splash show ads whose ids start with vivo_, and their clicks,
 * closes and skip behave like the other platforms' ads. A full-screen load still goes through the
 * configured platform.
 */
package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.imp.AdHost.cb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adsdk.sdk.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** On a vivo phone whose channel matches the app's vivo config, reward and splash are vivo's ads. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatVivoAdBridgeTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void rewardAndSplashComeFromVivo() {
        // Set before AdHost.start so that the whole run, start-up included, sees this
        // manufacturer.
        System.setProperty("manufacturer", "vivo");
        AdHost game = new AdHost().start();

        // This reward reports an eCPM of 1000, and its close later carries the same id as codeId.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0,'ecpm':'1000'}")), game.ad("loadAd", 4, "reward_csj_un"));
        assertEquals(List.of(cb("{'adAction':'onAdVideoBarClick','errCode':0}")), game.tap(game.adView("vivo_reward_1")));
        assertEquals(List.of(cb("{'adAction':'onAdClose','errCode':0,'codeId':'vivo_reward_1'}")),
                game.tap(game.control("vivo_reward_1", "关闭")));
        // Preloading is refused with code 500 here too, even though a code is given.
        assertEquals(List.of(cb("{'adAction':'onError','errCode':500,'errMsg':'未实现缓存加载'}")), game.ad("preLoad", 4, "reward_csj_un"));

        // The code names a different platform, yet the splash that opens holds the vivo_splash_1
        // ad.
        game.splash("splash_top_un", "vivo_splash_1");
        Activity splash = game.front();
        assertEquals(SplashActivity.class, splash.getClass());
        game.control("vivo_splash_1", "跳过").performClick();
        // After the skip tap, the splash screen must be finishing within ten seconds.
        assertTrue(game.host.waitUntil(splash::isFinishing, 10000));

        // Other ad types keep the config's platforms.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 5, "fullscreen_top_un"));
    }
}
