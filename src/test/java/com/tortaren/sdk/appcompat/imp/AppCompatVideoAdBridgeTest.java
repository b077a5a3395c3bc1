package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.imp.AdHost.cb;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** loadAd 4 (reward) and 5 (full screen) through the bridge, on Pangle, GroMore and TopOn codes. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatVideoAdBridgeTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void rewardAndFullScreenShowAndCloseWithTheirAdIds() {
        AdHost game = new AdHost().start();

        // Pangle reward: no eCPM; closing before the video ends is a skip, then the close.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 4, "reward_csj"));
        assertEquals(List.of(cb("{'adAction':'onAdVideoBarClick','errCode':0}")), game.tap(game.adView("946100004")));
        assertEquals(List.of(cb("{'adAction':'onSkippedVideo','errCode':0}"), cb("{'adAction':'onAdClose','errCode':0}")),
                game.tap(game.control("946100004", "关闭")));

        // GroMore reward: the shown eCPM, and on close the ad unit id in "codeId".
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0,'ecpm':'200005'}")), game.ad("loadAd", 4, "reward_csj_un"));
        assertEquals(List.of(cb("{'adAction':'onSkippedVideo','errCode':0}"), cb("{'adAction':'onAdClose','errCode':0,'codeId':'102200005'}")),
                game.tap(game.control("102200005", "关闭")));

        // TopOn reward.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0,'ecpm':'10.0'}")), game.ad("loadAd", 4, "reward_top_un"));
        assertEquals(List.of(cb("{'adAction':'onAdClose','errCode':0,'codeId':'b6300000000005'}")), game.tap(game.control("b6300000000005", "关闭")));

        // Full screen: the show carries no eCPM; the close carries the ad id where the platform gives one.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 5, "fullscreen_csj"));
        assertEquals(List.of(cb("{'adAction':'onSkippedVideo','errCode':0}"), cb("{'adAction':'onAdClose','errCode':0}")),
                game.tap(game.control("946100005", "关闭")));
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 5, "fullscreen_csj_un"));
        assertEquals(List.of(cb("{'adAction':'onAdVideoBarClick','errCode':0}")), game.tap(game.adView("102200006")));
        assertEquals(List.of(cb("{'adAction':'onSkippedVideo','errCode':0}"), cb("{'adAction':'onAdClose','errCode':0,'codeId':'102200006'}")),
                game.tap(game.control("102200006", "关闭")));
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 5, "fullscreen_top_un"));
        assertEquals(List.of(cb("{'adAction':'onAdClose','errCode':0,'codeId':'b6300000000006'}")), game.tap(game.control("b6300000000006", "关闭")));
    }
}
