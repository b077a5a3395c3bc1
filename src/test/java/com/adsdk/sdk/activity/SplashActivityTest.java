/*
 * Drives the splash screen as the game does, sending loadAd with adType 1 through CBBridge, and
 * checks the three ways it ends: closing at once when no config has been fetched, closing on the
 * ad's skip control, and closing on its own countdown. Each step waits on GameHost's started
 * intents and front activity, so the steps must run in this order after consent.
 */
package com.adsdk.sdk.activity;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static com.adsdk.sdk.bridge.CBBridgeTest.cmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsdk.sdk.R;
import com.adsdk.sdk.bridge.CBBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 3, splash screen, opened as the bridge's loadAd adType 1 opens it. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    /** Sends loadAd adType 1 as the game does; returns once the splash shows its ad or has closed. */
    private static void splash(GameHost host, String adCode) {
        // Counting the started intents before the call lets the wait tell this splash's start
        // apart from earlier ones.
        int starts = host.started.size();
        // The bridge callback is ignored; the test watches the activities instead.
        CBBridge.invoke(cmd("loadAd", "{\"adType\":1,\"adCode\":\"" + adCode + "\"}"), (code, message) -> { });
        // Done once a new activity has started and either the splash has already left the front or
        // its window holds a skip control, meaning the ad has rendered.
        host.waitUntil(() -> host.started.size() > starts && (!(host.front() instanceof SplashActivity)
                || skipControl(host.front().getWindow().getDecorView()) != null), 20000);
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text starts with 跳过; null
     * when none is found, for example before the ad has rendered.
     */
    private static TextView skipControl(View view) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("跳过")) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = skipControl(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void splashShowsItsAdAndClosesOnSkipOrTimeoutOrWithoutAd() {
        GameHost host = new GameHost();
        host.start();
        // initSdk is sent only after the first splash, so that splash runs with no config.
        host.run("!agree");

        // before initSdk there is no config, so no ad: the splash closes at once
        splash(host, "splash_csj");
        // The last started intent is the splash itself, so it did open and had already closed
        // before the wait returned.
        assertEquals(SplashActivity.class.getName(), host.started.get(host.started.size() - 1).getComponent().getClassName());
        assertTrue(host.front() instanceof GameActivity);

        answer(host, cmd("initSdk", "{}"));

        // skip: the ad's skip control closes the splash
        splash(host, "splash_csj");
        assertTrue(host.front() instanceof SplashActivity);
        assertEquals("splash_csj", host.front().getIntent().getStringExtra("adCode"));
        TextView skip = skipControl(host.front().findViewById(R.id.splashContainer));
        assertNotNull(skip);
        // Clicking the ad's own skip control, not a back press, is what must close the splash.
        skip.performClick();
        host.waitUntil(() -> host.front() instanceof GameActivity, 10000);
        assertTrue(host.front() instanceof GameActivity);

        // timeout: left alone, the countdown ends and the splash closes
        splash(host, "splash_csj");
        assertTrue(host.front() instanceof SplashActivity);
        assertNotNull(skipControl(host.front().findViewById(R.id.splashContainer)));
        // No click here; the 20 second wait covers the ad's countdown.
        host.waitUntil(() -> host.front() instanceof GameActivity, 20000);
        assertTrue(host.front() instanceof GameActivity);
    }
}
