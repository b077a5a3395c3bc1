package com.tortaren.sdk.appcompat.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;
import game.GameHost;

/** The SDK's screens in the running app: started as the user starts it, looked at and tapped as the user does. */
public class Screens {

    /** The app started, privacy agreed (unless it already was) and the SDK inited, as a real caller does first. */
    public static GameHost startApp() {
        GameHost host = new GameHost();
        host.start();
        if (host.front().findViewById(com.adsdk.sdk.R.id.cb_privacy) != null) {
            host.run("!agree");
        }
        int before = host.answers.size();
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        // the init callback comes once the config is in
        assertTrue(host.waitUntil(() -> host.answers.size() > before, 15000));
        return host;
    }

    /** Starts the backend with its ad config, every position also carrying this originality rule for csj. */
    public static void backendWithOriginality(int csj, int csjStyle) throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(Path.of(BackendServer.ADCONFIG_FILE))).getAsJsonObject();
        JsonObject rule = new JsonObject();
        rule.addProperty("csj", csj);
        rule.addProperty("csjStyle", csjStyle);
        config.getAsJsonObject("model").getAsJsonArray("position").forEach(p -> p.getAsJsonObject().add("originalities", rule));
        File file = File.createTempFile("adconfig", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), config.toString());
        System.setProperty(BackendServer.ADCONFIG_PROPERTY, file.getPath());
        BackendServer.startIfNeeded();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user taps the view: it must be shown and enabled. */
    public static void tap(GameHost host, Activity activity, int id) {
        tap(host, activity.findViewById(id));
    }

    public static void tap(GameHost host, View view) {
        assertTrue("shown", view.isShown());
        assertTrue("enabled", view.isEnabled());
        view.performClick();
        host.pump(300);
    }

    /** The first view under root whose text starts with prefix (an ad's label "广告 <id>", its "关闭"), or null. */
    public static TextView find(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The label of the ad shown under root, or null. */
    public static String ad(View root) {
        TextView label = find(root, "广告 ");
        return label == null ? null : label.getText().toString();
    }
}
