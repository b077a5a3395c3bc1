/*
 * Opens the pop ad screen three ways through the widget manager and checks what it shows and when
 * it may close. With the extra true flag the root background is transparent; without the flag it
 * is a translucent black mask. In both cases the close control is hidden at first and back is
 * ignored until the control appears. With an empty entrance id the screen finishes at once and the
 * game comes back to the front.
 */
package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.AppCompatPopAdActivity;
import com.tortaren.sdk.appcompat.activity.Screens;
import com.tortaren.sdk.appcompat.tool.AppCompatManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 13: showPodAd opens the widget's pop ad screen with its feed ad; it closes once its close control shows. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatWidgetManagerImpTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void podAdShowsTheFeedOnItsBackground() {
        GameHost host = Screens.startApp();
        Activity game = host.front();
        AppCompatManagerFactory.getWidgetManager().showPodAd(game, "feed_csj", true);
        // Waits until the pop screen's container holds an ad, which also means the new activity is
        // in front.
        assertTrue(host.waitUntil(() -> ad(host.front().findViewById(R.id.popAdContainer)) != null, 10000));
        Activity pod = host.front();
        assertSame(AppCompatPopAdActivity.class, pod.getClass());
        assertEquals(Color.TRANSPARENT, background(pod));
        assertEquals("广告 946100001", ad(pod.findViewById(R.id.popAdContainer)));
        // while the ad settles neither the close control nor back closes it
        View close = pod.findViewById(R.id.popAdCloseIv);
        assertFalse(close.isShown());
        // Back while the close control is still hidden does nothing: the activity must not be
        // finishing.
        pod.onBackPressed();
        assertFalse(pod.isFinishing());
        // The close control appears by itself within five seconds.
        assertTrue(host.waitUntil(close::isShown, 5000));
        tap(host, close);
        assertTrue(pod.isFinishing());
        assertTrue(host.front() instanceof GameActivity);

        // without the flag the page behind is masked; back closes it once it may close
        AppCompatManagerFactory.getWidgetManager().showPodAd(game, "feed_csj_un");
        assertTrue(host.waitUntil(() -> ad(host.front().findViewById(R.id.popAdContainer)) != null, 10000));
        pod = host.front();
        // #99000000 is black with alpha 0x99, the mask used when the flag is left out.
        assertEquals(Color.parseColor("#99000000"), background(pod));
        assertEquals("广告 102200001", ad(pod.findViewById(R.id.popAdContainer)));
        View back = pod.findViewById(R.id.popAdCloseIv);
        assertTrue(host.waitUntil(back::isShown, 5000));
        // Back is sent through the host once the close control shows, and this time it finishes
        // the screen.
        host.run("!back");
        assertTrue(pod.isFinishing());

        // no entrance id: nothing to show, it closes at once
        int starts = host.started.size();
        AppCompatManagerFactory.getWidgetManager().showPodAd(game, "", false);
        // The count of started intents is taken first, so the wait can tell that the pop screen
        // was launched and has already handed the front back to the game.
        assertTrue(host.waitUntil(() -> host.started.size() > starts && host.front() == game, 10000));
        assertTrue(host.front() instanceof GameActivity);
    }

    /**
     * Reads the colour of the pop screen's root; a background that is not a ColorDrawable would
     * make the cast throw ClassCastException.
     */
    private static int background(Activity pod) {
        return ((ColorDrawable) pod.findViewById(R.id.popAdRootRl).getBackground()).getColor();
    }
}
