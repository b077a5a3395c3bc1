/*
 * Sends bridge commands through AdHost to check the cache state: none before preloading, one
 * preLoad per ad type, a splash refused with error 500, and how loadAd affects the cache
 * afterwards. Each expected answer is compared as the exact list the game received.
 */
package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.imp.AdHost.cb;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** preLoad through the bridge fills the ad cache that checkCacheState reads and loadAd shows from. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatAdPreloadBridgeTest {

    private static final List<String> CACHED = List.of("return {\"hasCached\":true}");
    private static final List<String> NOT_CACHED = List.of("return {\"hasCached\":false}");

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void preLoadCachesTheAdThatLoadAdThenShows() {
        AdHost game = new AdHost().start();
        assertEquals(NOT_CACHED, game.ad("checkCacheState", 4, "reward_top_un"));

        Object[][] preloads = {{0, "feed_csj_un"}, {3, "interaction_csj_un"}, {3, "interaction_top_un"},
                {4, "reward_top_un"}, {5, "fullscreen_csj_un"}, {7, "interactionfull_csj_un"}};
        for (Object[] ad : preloads) {
            // The ad code is the assertion message, naming the failing entry. Each preLoad must
            // yield exactly one bare callback 200.
            assertEquals(ad[1].toString(), List.of("callback 200 "), game.ad("preLoad", (Integer) ad[0], (String) ad[1]));
            // The two type 3 interaction entries are only checked for their preLoad answer, not
            // for checkCacheState.
            if ((Integer) ad[0] != 3) {
                assertEquals(ad[1].toString(), CACHED, game.ad("checkCacheState", (Integer) ad[0], (String) ad[1]));
            }
        }
        // A splash is not cached.
        assertEquals(List.of(cb("{'adAction':'onError','errCode':500,'errMsg':'未实现缓存加载'}")), game.ad("preLoad", 1, "splash_csj_un"));
        assertEquals(NOT_CACHED, game.ad("checkCacheState", 1, "splash_csj_un"));

        // The cached ads show; GroMore caches the next one after a show, TopOn's bridge reward does not.
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0}")), game.ad("loadAd", 5, "fullscreen_csj_un"));
        // After the GroMore full screen ad shows, checkCacheState again reports true. The TopOn
        // reward at 400 reports false.
        assertEquals(CACHED, game.ad("checkCacheState", 5, "fullscreen_csj_un"));
        assertEquals(List.of(cb("{'adAction':'onAdShow','errCode':0,'ecpm':'10.0'}")), game.ad("loadAd", 4, "reward_top_un"));
        assertEquals(NOT_CACHED, game.ad("checkCacheState", 4, "reward_top_un"));
    }
}
