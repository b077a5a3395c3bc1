package com.tortaren.sdk.appcompat.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.tortaren.sdk.appcompat.utils.AppCompatDownloadUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import backend.BackendServer;
import game.GameHost;

/** Downloads: a page's APK link and the guide download of the config, fetched and handed to install. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatDownloadApkServiceTest {

    private static final byte[] APK = "PK\3\4 demo apk".getBytes(StandardCharsets.ISO_8859_1);
    private static String files;
    private final Set<Long> done = new HashSet<>();
    private ServiceController<AppCompatDownloadApkService> service;
    private int startId;

    @BeforeClass
    public static void servers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        files = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        // the server's config asks for the guide download of one app
        JsonObject config = JsonParser.parseString(Files.readString(Path.of(BackendServer.ADCONFIG_FILE))).getAsJsonObject();
        JsonObject download = config.getAsJsonObject("model").getAsJsonObject("template").getAsJsonObject("download");
        download.addProperty("onoff", true);
        download.add("list", JsonParser.parseString(
                "[{\"packageName\":\"com.example.guide\",\"url\":\"" + files + "guide.apk\"}]"));
        File file = File.createTempFile("adconfig", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), config.toString());
        System.setProperty(BackendServer.ADCONFIG_PROPERTY, file.getPath());
        BackendServer.startIfNeeded();
    }

    @Test
    public void apkLinksAndTheGuideAppAreDownloadedThenInstalledOrKept() throws Exception {
        GameHost host = startGame();
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        // a page's APK link: downloaded, named after the URL, then handed to the installer
        AppCompatDownloadUtil.downloadWithNotResult(host.front(), files + "demo.apk");
        assertEquals(1, runDownloads(host));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "demo.apk").toPath()));
        assertFalse(new File(dir, "demo.apk.tmp").exists());
        assertEquals(List.of("content://com.adsdk.sdk.appcompat.fileprovider/qfq_download/demo.apk"), installs(host));
        // the same link again: the file is there, so it is installed without a download
        AppCompatDownloadUtil.downloadWithNotResult(host.front(), files + "demo.apk");
        assertEquals(0, runDownloads(host));
        assertEquals(2, installs(host).size());

        // the guide app of the config, 10 s after the config: downloaded silently and kept, not installed
        host.pump(9000);
        assertEquals(1, runDownloads(host));
        assertArrayEquals(APK, Files.readAllBytes(new File(dir, "com.example.guide.apk").toPath()));
        assertEquals(2, installs(host).size());
    }

    private static List<String> installs(GameHost host) {
        return host.started.stream()
                .filter(i -> "application/vnd.android.package-archive".equals(i.getType()))
                .map(i -> String.valueOf(i.getData())).collect(Collectors.toList());
    }

    /**
     * Starts the services the app asked for, then does the system download manager's part for
     * every new request: fetches its URL into its destination and announces the completion.
     */
    private int runDownloads(GameHost host) throws Exception {
        host.pump(1500);
        Intent start;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // one running service gets every start, as on a device
            if (service == null) {
                service = Robolectric.buildService(AppCompatDownloadApkService.class, start).create();
            }
            service.withIntent(start).startCommand(0, ++startId);
        }
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        int count = 0;
        for (long i = 0; i < 20; i++) {
            DownloadManager.Request request = shadow.getRequest(i);
            if (request == null || !done.add(i)) {
                continue;
            }
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.write(new File(shadowOf(request).getDestination().getPath()).toPath(), in.readAllBytes());
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, i));
            count++;
        }
        host.pump(1000);
        return count;
    }

    /** The game's start: consent, then initSdk, waiting for its answer. */
    private static GameHost startGame() {
        GameHost host = new GameHost();
        host.startAndInit();
        return host;
    }
}
