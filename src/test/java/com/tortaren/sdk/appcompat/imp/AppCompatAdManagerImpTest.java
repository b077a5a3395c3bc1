/*
 * Drives the ad manager API directly inside a Robolectric-run game, after the test backend has
 * been started for the class. One test walks through native feed, interaction, a splash that
 * cannot show with the backup loaders, splash preload, mix and reward video, in that order, on one
 * AdHost and one cache loader. Every listener appends a short string to the shared events list.
 * await lets the app run until the list reaches a count, and take drains it, so each block asserts
 * only on what it caused. Taps go through performClick on views found by ad id in the front
 * activity.
 */
package com.tortaren.sdk.appcompat.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatAdCacheLoader;
import com.tortaren.sdk.appcompat.AppCompatAdManager;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.AppCompatMixAdLoader;
import com.tortaren.sdk.appcompat.AppCompatNativeFeedAdLoader;
import com.tortaren.sdk.appcompat.AppCompatRewardVideoListener;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatMixAdResult;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The AppCompatAdManager calls a host app makes directly (no bridge action reaches them). */
@RunWith(RobolectricTestRunner.class)
public class AppCompatAdManagerImpTest {

    /**
     * Shared by every listener in the test, kept in arrival order. Only take clears it, so each
     * block must drain it before the next await, whose count is an absolute list size.
     */
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void backend() {
        // Runs before any test, ahead of AdHost.start, which throws unless initSdk answered with a
        // callback 200.
        BackendServer.startIfNeeded();
    }

    @Test
    public void nativeFeedInteractionBackupMixAndRewardVideo() {
        // start sets the commandWait property and fails at once if initSdk gave no callback 200.
        AdHost game = new AdHost().start();
        Activity activity = game.front();
        AppCompatAdManager manager = AppCompatAdSdk.getAdManager();
        // One cache loader for the whole test. Blocks further down check its state for native
        // feed, interaction and reward video.
        AppCompatAdCacheLoader cache = manager.createAdCacheLoader(activity);

        // Native feed: the GroMore config, then the ad handed over for the app to render; then the cache.
        AppCompatNativeFeedAdLoader nativeFeed = manager.createNativeFeedAdLoader(slot("native_csj_un"), activity);
        // The config callback adds "config", which the assertion below expects before the show.
        nativeFeed.loadConfig(() -> events.add("config"));
        nativeFeed.loadAd(new AppCompatNativeFeedAdLoader.NativeFeedListener() {
            public void onAdShow(GMNativeAd ad) {
                // Records the best eCPM's pre-eCPM string; this block expects 200008.
                events.add("show " + ad.getBestEcpm().getPreEcpm());
            }

            public void onAdClicked() {
            }

            public void onError(int code, String message) {
                events.add("error " + message);
            }
        });
        // Checked before caching, so the true result further down shows that cacheNativeFeed
        // filled the cache.
        assertFalse(cache.isCacheNativeFeed("native_csj_un"));
        cache.cacheNativeFeed("native_csj_un", cacheListener());
        // Three events: config, show and cached.
        await(game, 3);
        // Draining here starts the next block from an empty list, which its await(game, 1) relies
        // on.
        assertEquals(List.of("config", "show 200008", "cached"), take());
        assertTrue(cache.isCacheNativeFeed("native_csj_un"));

        // Interaction (Pangle): show, the user's tap, the close; GroMore's is cached with its eCPM.
        manager.createInteractionAdLoader(new AppCompatAdSlot.Builder().adCode("interaction_csj").interactionType(1).build(), activity)
                .loadInteractionAd(null, new AppCompatInteractionAdLoader.InteractionAdListener() {
                    public void onAdShow() {
                        events.add("show");
                    }

                    public void onAdClicked() {
                        events.add("click");
                    }

                    public void onDismiss() {
                        events.add("dismiss");
                    }

                    public void onError(int code, String message) {
                        events.add("error " + message);
                    }
                });
        // Waits for "show" first: adView returns null until the ad's labelled placeholder exists,
        // and performClick on null would throw.
        await(game, 1);
        // The tap on the placeholder gives "click", then the "关闭" control gives "dismiss". The
        // close comes second because it can remove the placeholder.
        game.adView("946100003").performClick();
        game.control("946100003", "关闭").performClick();
        // Caches a different code from the one just shown: interaction_csj_un, whose cached entry
        // is checked next.
        cache.cacheInteraction("interaction_csj_un", cacheListener());
        await(game, 4);
        assertEquals(List.of("show", "click", "dismiss", "cached"), take());
        assertTrue(cache.isCacheInteraction("interaction_csj_un"));
        // Type 3 is the interaction type used with isCacheAd. The delta of 0 requires an eCPM of
        // exactly 200004.0.
        assertEquals(200004.0, cache.isCacheAd(3, "interaction_csj_un").getEcpm(), 0);

        // A splash that cannot show names the platform to fall back to; the backup loaders serve
        // the config's TopOn backup platform.
        FrameLayout hidden = new FrameLayout(activity);
        // A GONE container leaves the splash nowhere to show. take runs without any await, so the
        // error must already be recorded when loadSplashAd returns: code 12100 with backup channel
        // "csj".
        hidden.setVisibility(View.GONE);
        manager.createSplashAdLoader(slot("splash_top_un"), activity).loadSplashAd(hidden, new AppCompatSplashAdLoader.SplashAdListener() {
            public void onAdShow(String adCodeId, String ecpm) {
            }

            public void onAdClicked() {
            }

            public void onSkip() {
            }

            public void onTimeout() {
            }

            public void onError(int code, String message, String backupChannel) {
                events.add("error " + code + " " + backupChannel);
            }
        });
        assertEquals(List.of("error 12100 csj"), take());
        // Each backup loader gets a code without the _un suffix. assertBackup expects a TopOn
        // class carrying the listed ad id and the source "backup".
        assertBackup("b6300000000005", manager.createBackupVideoAdLoader(slot("reward_csj"), "csj", "csj", activity));
        assertBackup("b6300000000002", manager.createBackupSplashAdLoader(slot("splash_csj"), "csj", activity));
        assertBackup("b6300000000001", manager.createBackupFeedAdLoader(slot("feed_csj"), activity));
        assertBackup("b6300000000004", manager.createBackupInteractionAdLoader(slot("interaction_csj"), activity));
        assertBackup("b6300000000006", manager.createBackupFullScreenAdLoader(slot("fullscreen_csj"), activity));

        // A TopOn splash preloaded before any load caches its ad.
        ((AppCompatAdCacheAbleLoader) manager.createSplashAdLoader(slot("splash_top_un"), activity)).preloadAd(new IAppCompatAdCacheListener() {
            public void onSuccess() {
                events.add("cached");
            }

            public void onError(int code, String message) {
                events.add("cache error " + message);
            }
        });
        // One event, either "cached" or a cache error; the assertion accepts only the first.
        await(game, 1);
        assertEquals(List.of("cached"), take());

        // Mix: the full screen ad (eCPM 200006) beats the reward video (200005), which stays cached.
        AppCompatMixAdLoader mix = manager.createMixAdLoader(activity, "reward_csj_un", "fullscreen_csj_un");
        // Kept in a variable so both mix.load calls below report through the same listener.
        AppCompatMixAdLoader.MixAdListener mixListener = new AppCompatMixAdLoader.MixAdListener() {
            public void onAdShow(String ecpm) {
                events.add("show " + ecpm);
            }

            public void onClick() {
            }

            public void onSkippedVideo() {
            }

            public void onAdClose(AppCompatMixAdResult r) {
                // Records shown type, real shown code id, cache type and cache code. For example,
                // "close 5 102200006 4 reward_csj_un" means type 5 showed with id 102200006 and
                // type 4 reward_csj_un was left cached.
                events.add("close " + r.getShowAdType() + " " + r.getRealShowAdCodeId() + " " + r.getCacheAdType() + " " + r.getCacheAdCode());
            }

            public void onError(int code, String message) {
                events.add("error " + message);
            }
        };
        mix.load(mixListener);
        // Waits for the show before looking up the close control; control returns null while the
        // ad is not drawn.
        await(game, 1);
        game.control("102200006", "关闭").performClick();
        // Two events in all: the show plus the close.
        await(game, 2);
        assertEquals(List.of("show 200006", "close 5 102200006 4 reward_csj_un"), take());
        // The losing reward video must still be in the shared cache after the mix closes.
        assertTrue(cache.isCacheVideo("reward_csj_un"));
        // Loading again on the same loader decides once, on this load's results: one ad shows.
        mix.load(mixListener);
        await(game, 1);
        game.control("102200006", "关闭").performClick();
        await(game, 2);
        assertEquals(List.of("show 200006", "close 5 102200006 4 reward_csj_un"), take());
        // Waits until the mix ad's placeholder has left the front activity, so the next block's
        // control lookups start from a screen without it.
        assertTrue(game.host.waitUntil(() -> game.adView("102200006") == null, 10000));

        // A TopOn reward video reports the reward; openRewardVideo plays one at once.
        manager.createVideoAdLoader(slot("reward_top_un"), activity).loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
            public void onError(int code, String message, String channel, String backupChannel) {
                events.add("error " + message);
            }

            public void onAdShow(String ecpm) {
                events.add("show");
            }

            public void onAdClose(String adCodeId) {
                events.add("close");
            }

            public void onAdVideoBarClick() {
            }

            public void onSkippedVideo() {
            }

            public void onRewardVerify() {
                events.add("reward");
            }

            public void onDownloadFinished() {
            }

            public void onDownloadFailed(int code, String message) {
            }

            public void onInstalled() {
            }
        });
        // The show and the reward both arrive before the close tap, so the expected order puts
        // "reward" ahead of "close".
        await(game, 2);
        // The TopOn video's close control carries id b6300000000005, the id the backup video
        // loader reported above.
        game.control("b6300000000005", "关闭").performClick();
        await(game, 3);
        assertEquals(List.of("show", "reward", "close"), take());
        // A different listener interface, but it writes to the same events list, which take has
        // just emptied.
        manager.openRewardVideo(activity, "reward_top_un", new AppCompatRewardVideoListener() {
            public void onVideoShow() {
                events.add("show");
            }

            public void onVideoClose() {
                events.add("close");
            }

            public void onVideoError() {
                events.add("error");
            }
        });
        await(game, 1);
        game.control("b6300000000005", "关闭").performClick();
        await(game, 2);
        assertEquals(List.of("show", "close"), take());
    }

    /**
     * Every slot built here uses a 1080 by 1920 accepted size; only the code varies.
     */
    private static AppCompatAdSlot slot(String code) {
        return new AppCompatAdSlot.Builder().adCode(code).adViewAcceptedSize(1080, 1920).build();
    }

    /**
     * The cast throws ClassCastException, failing the test, if a loader is not an
     * AppCompatBaseAdLoader.
     */
    private static void assertBackup(String adId, Object loader) {
        AppCompatBaseAdLoader backup = (AppCompatBaseAdLoader) loader;
        assertTrue(backup.getClass().getSimpleName().startsWith("AppCompatTopOn"));
        assertEquals(adId, backup.getAdInfo().getAdId());
        assertEquals("backup", backup.getAdInfo().getSource());
    }

    /**
     * A new listener on each call, but all of them append "cached" or "cache error" to the same
     * list.
     */
    private AppCompatAdCacheLoader.CacheLoadListener cacheListener() {
        return new AppCompatAdCacheLoader.CacheLoadListener() {
            public void onSuccess() {
                events.add("cached");
            }

            public void onError(int code, String message) {
                events.add("cache error " + message);
            }
        };
    }

    /** Lets the app run until the listeners heard that many events (at most 10 s). */
    private void await(AdHost game, int count) {
        // The boolean from waitUntil is ignored here, so a timeout does not fail at this point.
        // The next assertEquals then fails and shows the partial list.
        game.host.waitUntil(() -> events.size() >= count, 10000);
    }

    /**
     * Copies before clearing, so the returned list is unaffected by later events.
     */
    private List<String> take() {
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
