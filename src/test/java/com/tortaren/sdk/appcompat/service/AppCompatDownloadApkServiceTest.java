package com.tortaren.sdk.appcompat.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.utils.AppCompatDownloadUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import game.GameHost;

/** Downloads: a page's APK link and the guide download of the config, fetched and handed to install. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatDownloadApkServiceTest {

    private static final String FILES = "http://127.0.0.1:" + Integer.getInteger("backend.port", 18760) + "/files/";

    @BeforeClass
    public static void servers() throws Exception {
        // the server's config asks for the guide download of one app
        JsonObject config = JsonParser.parseString(Files.readString(Path.of(BackendServer.ADCONFIG_FILE))).getAsJsonObject();
        JsonObject download = config.getAsJsonObject("model").getAsJsonObject("template").getAsJsonObject("download");
        download.addProperty("onoff", true);
        download.add("list", JsonParser.parseString(
                "[{\"packageName\":\"com.example.guide\",\"url\":\"" + FILES + "demo.apk\"}]"));
        File file = File.createTempFile("adconfig", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), config.toString());
        System.setProperty(BackendServer.ADCONFIG_PROPERTY, file.getPath());
        BackendServer.startIfNeeded();
    }

    @Test
    public void apkLinksAndTheGuideAppAreDownloadedThenInstalledOrKept() throws Exception {
        GameHost host = new GameHost();
        host.startAndInit();
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        byte[] apk = Files.readAllBytes(Path.of(BackendServer.FILES_DIR, "demo.apk"));

        // a page's APK link: downloaded, named after the URL, then handed to the installer
        int from = host.answers.size();
        AppCompatDownloadUtil.downloadWithNotResult(host.front(), FILES + "demo.apk");
        host.waitUntil(() -> installs(host).size() == 1, 10000);
        assertEquals(1, downloads(host, from));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "demo.apk").toPath()));
        assertFalse(new File(dir, "demo.apk.tmp").exists());
        assertEquals(List.of("content://com.adsdk.sdk.appcompat.fileprovider/qfq_download/demo.apk"), installs(host));
        // the same link again: the file is there, so it is installed without a download
        int again = host.answers.size();
        AppCompatDownloadUtil.downloadWithNotResult(host.front(), FILES + "demo.apk");
        host.waitUntil(() -> installs(host).size() == 2, 10000);
        assertEquals(0, downloads(host, again));
        assertEquals(2, installs(host).size());

        // the guide app of the config, 10 s after the config: downloaded silently and kept, not installed
        host.waitUntil(() -> downloads(host, again) > 0, 20000);
        host.pump(1000);
        assertEquals(1, downloads(host, again));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "com.example.guide.apk").toPath()));
        assertEquals(2, installs(host).size());

        // two links at once: each is kept under its own name and installed once, with one receiver for both
        AppCompatDownloadApkService.intentDownload(app, new AppCompatDownloadModel(FILES + "demo.apk", "first", null, null, 0));
        AppCompatDownloadApkService.intentDownload(app, new AppCompatDownloadModel(FILES + "demo.apk", "second", null, null, 0));
        host.waitUntil(() -> installs(host).size() >= 4, 10000);
        host.pump(500);
        String provider = "content://com.adsdk.sdk.appcompat.fileprovider/qfq_download/";
        assertEquals(List.of(provider + "first.apk", provider + "second.apk"), installs(host).subList(2, installs(host).size()));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, "first.apk").toPath()));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).stream()
                .filter(r -> r.getClass().getName().endsWith("$DownLoadBroadcast")).count());
        // a link whose last part has no extension is named after that part: demo.apk is there, so it is installed
        AppCompatDownloadApkService.intentDownload(app, new AppCompatDownloadModel(FILES + "demo", null, null, null, 0));
        host.waitUntil(() -> installs(host).size() == 5, 10000);
        assertEquals(provider + "demo.apk", installs(host).get(4));
    }

    private static List<String> installs(GameHost host) {
        return host.started.stream()
                .filter(i -> "application/vnd.android.package-archive".equals(i.getType()))
                .map(i -> String.valueOf(i.getData())).collect(Collectors.toList());
    }

    /** How many downloads the device fetched since the answer at from. */
    private static int downloads(GameHost host, int from) {
        return (int) host.answers.subList(from, host.answers.size()).stream().filter(a -> a.startsWith("downloaded ")).count();
    }
}
