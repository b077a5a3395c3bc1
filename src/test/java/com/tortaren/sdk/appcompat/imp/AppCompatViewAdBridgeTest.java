/*
 * Checks the view-based ad types through the bridge. Each ad call returns the callbacks it
 * produced, and tapping the ad view or its close control returns the callbacks that follow. Feed
 * callbacks carry errCode 200 while banner and interaction-full callbacks carry 0, so the two feed
 * expectations are built once and reused. The last block sends invalid combinations and expects
 * onError callbacks with differing codes and messages.
 */
package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.imp.AdHost.cb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adsdk.sdk.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** loadAd 0 (feed), 2 (banner) and 7 (interaction-full) through the bridge, and its errors. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatViewAdBridgeTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void feedBannerAndInteractionFullShowAndReportTaps() {
        AdHost game = new AdHost().start();
        String feedShow = cb("{'adAction':'onAdShow','errCode':200}");
        String feedClick = cb("{'adAction':'onAdVideoBarClick','errCode':200}");

        // Feed: one container at the bottom of the game's screen; a new feed replaces the old one.
        assertEquals(List.of(feedShow), game.ad("loadAd", 0, "feed_csj"));
        // A tap on the feed is reported with errCode 200, the same code as its show.
        assertEquals(List.of(feedClick), game.tap(game.adView("946100001")));
        assertEquals(List.of(feedShow), game.ad("loadAd", 0, "feed_csj_un"));
        // Once the next feed is shown, the previous code's view can no longer be found, because
        // the new feed replaces the old one in the single container.
        assertNull(game.adView("946100001"));
        assertEquals(List.of(feedClick), game.tap(game.adView("102200001")));
        assertEquals(List.of(feedShow), game.ad("loadAd", 0, "feed_top_un"));
        assertEquals(List.of(feedClick), game.tap(game.adView("b6300000000001")));
        // removeFeedAd is sent as a bridge command and takes away the whole container, not only
        // the ad view.
        game.host.run(AdHost.command("removeFeedAd", "{}"));
        assertNull(game.front().findViewById(R.id.unity_bridge_feed_container));

        // Banner: closing the Pangle one (its dislike choice) is reported as onAdClose.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 2, "banner_csj"));
        assertEquals(List.of(cb("{'adAction':'onAdVideoBarClick','errCode':0}")), game.tap(game.adView("946100002")));
        assertEquals(List.of(cb("{'adAction':'onAdClose','errCode':0}")), game.tap(game.control("946100002", "关闭")));
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 2, "banner_csj_un"));
        assertEquals(List.of(cb("{'adAction':'onAdVideoBarClick','errCode':0}")), game.tap(game.adView("102200003")));

        // Interaction-full (GroMore).
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 7, "interactionfull_csj_un"));
        assertEquals(List.of(cb("{'adAction':'onAdVideoBarClick','errCode':0}")), game.tap(game.adView("102200007")));
        // Closing the interaction-full ad reports onAdClose without any codeId field.
        assertEquals(List.of(cb("{'adAction':'onAdClose','errCode':0}")), game.tap(game.control("102200007", "关闭")));

        // Errors: a TopOn code has no banner; Pangle ads have no cache; type 3 is no loadAd type.
        assertEquals(List.of(cb("{'adAction':'onError','errCode':-1,'errMsg':'AdLoader create failed'}")),
                game.ad("loadAd", 2, "reward_top_un"));
        // preLoad with type 4 and an empty code gives errCode 500, not the -1 that the load
        // failures give.
        assertEquals(List.of(cb("{'adAction':'onError','errCode':500,'errMsg':'未实现缓存加载'}")), game.ad("preLoad", 4, ""));
        // Type 3 fails with -1 but with a message different from the banner case, so the two error
        // paths can be told apart.
        assertEquals(List.of(cb("{'adAction':'onError','errCode':-1,'errMsg':'Function not implemented'}")),
                game.ad("loadAd", 3, "interaction_csj"));
    }
}
