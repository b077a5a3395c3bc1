package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.adsdk.sdk.bridge.CBBridgeTest;

import game.GameHost;

/**
 * The game's side of the ad tests: GameHost after consent and initSdk, bridge commands for the ad
 * actions, and the user's taps on an ad's controls, each returning what the game received.
 */
public class AdHost {

    public final GameHost host = new GameHost();

    /** Opens the game, agrees to the privacy terms and waits for initSdk's answer. */
    public AdHost start() {
        System.setProperty("commandWait", "800");
        host.startAndInit();
        if (!host.answers.contains("callback 200 ")) {
            throw new AssertionError("initSdk gave " + host.answers);
        }
        return this;
    }

    public static String command(String action, String arguments) {
        return "{\"actionName\":\"" + action + "\",\"arguments\":\"" + arguments.replace("\"", "\\\"") + "\"}";
    }

    /** Runs an ad action ({"adType","adCode"}) and returns what the game received, once it received something. */
    public List<String> ad(String action, int type, String code) {
        return CBBridgeTest.answer(host, command(action, "{\"adType\":" + type + ",\"adCode\":\"" + code + "\"}"));
    }

    /** Runs loadAd 1 (splash) and returns what the game received once the splash has drawn the ad with that id (at most 10 s). */
    public List<String> splash(String code, String adId) {
        int from = host.answers.size();
        host.run(command("loadAd", "{\"adType\":1,\"adCode\":\"" + code + "\"}"));
        host.waitUntil(() -> adView(adId) != null && adView(adId).isLaidOut(), 10000);
        return since(from);
    }

    /** An ad callback as the game receives it; single quotes stand for double quotes. */
    public static String cb(String json) {
        return "callback 200 " + json.replace('\'', '"');
    }

    /** The shown ad's placeholder in the front activity whose label names the ad id; null if none. */
    public View adView(String adId) {
        TextView label = GameHost.findText(host.front().findViewById(android.R.id.content), adId);
        return label == null ? null : (View) label.getParent();
    }

    /** The corner control ("关闭" close, "跳过" skip) of the shown ad with this id; null if none. */
    public View control(String adId, String text) {
        View ad = adView(adId);
        return ad == null ? null : GameHost.findText(ad, text);
    }

    /** The user taps the view; returns what the game received, once it received something (at most 10 s). */
    public List<String> tap(View view) {
        int from = host.answers.size();
        view.performClick();
        host.waitUntil(() -> host.answers.size() > from, 10000);
        return since(from);
    }

    private List<String> since(int from) {
        return new ArrayList<>(host.answers.subList(from, host.answers.size()));
    }

    public Activity front() {
        return host.front();
    }
}
