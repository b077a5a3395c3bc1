/*
 * Edits the backend's ad config file before the server starts. It then checks how
 * AppCompatAdUtil.getAdInfo picks a platform and id for an ad code, how a list of ids rotates with
 * each config received, and which backup loaders the ad manager creates. The system property must
 * be set before startIfNeeded so that the server serves the edited copy. The rotation position is
 * shared with AppCompatAdCacheUtil, which the test writes to directly.
 */
package com.tortaren.sdk.appcompat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortaren.sdk.appcompat.AppCompatAdManager;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.imp.AdHost;
import com.tortaren.sdk.appcompat.imp.AppCompatBaseAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * The ad code rules on a served config (the stand-in's config, with Pangle's reward ids as a
 * rotating list, a code enabled on both united platforms, and no TopOn backup platform).
 */
@RunWith(RobolectricTestRunner.class)
public class AppCompatAdUtilTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Reads the whole served config as UTF-8 JSON so that it can be edited and written back.
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(BackendServer.ADCONFIG_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject model = config.getAsJsonObject("model");
        model.getAsJsonArray("platform").forEach(p -> {
            if ("csj".equals(p.getAsJsonObject().get("channel").getAsString())) {
                // Replaces the csj reward value with a comma-separated list of three ids, which
                // the rotation below cycles through.
                p.getAsJsonObject().addProperty("reward", "946100004,946100014,946100024");
            }
        });
        // In Gson, asList is a view backed by the array, so removeIf deletes the backup platform
        // from the config itself.
        model.getAsJsonArray("platform").asList().removeIf(p -> "backup".equals(p.getAsJsonObject().get("channel").getAsString()));
        // Adds a code enabled on both csj_un and top_un; Gson's parser accepts the single-quoted
        // JSON.
        model.getAsJsonArray("position").add(JsonParser.parseString(
                "{'code':'both_un','type':4,'csj_un':'102200055','csj_unEnable':1,'top_un':'b6300000000055','top_unEnable':1}"));
        // The edited config goes to a temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("adconfig", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(BackendServer.ADCONFIG_PROPERTY, file.getPath());
        BackendServer.startIfNeeded();
    }

    @Test
    public void adCodePicksPlatformAndRotatesIdListsPerConfig() {
        AdHost game = new AdHost().start();
        assertInfo("csj_un 102200005", AppCompatAdUtil.getAdInfo("reward_csj_un", 4));
        assertInfo("top_un b6300000000001", AppCompatAdUtil.getAdInfo("feed_top_un", 0));
        // With both platforms enabled, the pick is top_un with the code's own id.
        assertInfo("top_un b6300000000055", AppCompatAdUtil.getAdInfo("both_un", 4));
        // An unknown code: the united default of its type where on (7), else the default priority.
        assertInfo("csj_un 102200007", AppCompatAdUtil.getAdInfo("no_such_code", 7));
        // For type 4 an unknown code falls back to csj and takes the first id of the rotating
        // list.
        assertInfo("csj 946100004", AppCompatAdUtil.getAdInfo("no_such_code", 4));

        // Each config the app receives moves a list of ids on by one, round the list.
        String[] next = {"946100014", "946100024", "946100004"};
        // Each reAttribution delivers a config, moving the pick from 946100004 to 946100014, then
        // 946100024, then back to 946100004 after three.
        for (String adId : next) {
            game.host.run(AdHost.command("reAttribution", "{}"));
            assertInfo("csj " + adId, AppCompatAdUtil.getAdInfo("no_such_code", 4));
        }
        // Stores 7 under opr_csj4, which is past the end of the three-id list; the pick still
        // lands inside the list, on its third id.
        AppCompatAdCacheUtil.writeAdIndex("opr_csj4", 7);
        assertInfo("csj 946100024", AppCompatAdUtil.getAdInfo("no_such_code", 4));

        // Without a backup platform there is no TopOn backup; video and splash fall back to the
        // given platform, and without one video has none.
        Activity activity = game.front();
        AppCompatAdManager manager = AppCompatAdSdk.getAdManager();
        // With no backup platform in the config, the feed, interaction and full-screen backups are
        // all null.
        assertNull(manager.createBackupFeedAdLoader(slot("feed_csj"), activity));
        assertNull(manager.createBackupInteractionAdLoader(slot("interaction_csj"), activity));
        assertNull(manager.createBackupFullScreenAdLoader(slot("fullscreen_csj"), activity));
        assertNull(manager.createBackupVideoAdLoader(slot("reward_csj_un"), "csj_un", null, activity));
        // Given the platform csj, the video backup uses csj's first reward id and is marked with
        // the source csj_backup.
        assertInfo("csj 946100004 csj_backup",
                ((AppCompatBaseAdLoader) manager.createBackupVideoAdLoader(slot("reward_csj"), "csj_un", "csj", activity)).getAdInfo());
        assertInfo("csj 887100001 csj_backup",
                ((AppCompatBaseAdLoader) manager.createBackupSplashAdLoader(slot("splash_csj"), "csj", activity)).getAdInfo());
    }

    /**
     * Builds a slot that carries only the ad code, which is all the backup loaders are given here.
     */
    private static AppCompatAdSlot slot(String code) {
        return new AppCompatAdSlot.Builder().adCode(code).build();
    }

    /**
     * Formats "channel adId" and appends " source" only when the source is non-null, so a backup
     * reads "csj 946100004 csj_backup" and a plain pick reads "csj 946100004".
     */
    private static void assertInfo(String expected, AppCompatAdInfo info) {
        String source = info.getSource() == null ? "" : " " + info.getSource();
        assertEquals(expected, info.getChannel() + " " + info.getAdId() + source);
    }
}
