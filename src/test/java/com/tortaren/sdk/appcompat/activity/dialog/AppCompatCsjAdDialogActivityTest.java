/*
 * Opens the interaction ad screen over the game twice through startDialogActivity, with type 1 and
 * code interaction_csj. Each time it waits until a label starting with 广告 appears in the screen's
 * window. The first round taps the view whose text starts with 关闭, and the second taps the parent
 * of the ad label. Both must finish the screen and leave GameActivity in front.
 */
package com.tortaren.sdk.appcompat.activity.dialog;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.find;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortaren.sdk.appcompat.activity.Screens;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 15: the interaction ad's own screen (startDialogActivity) shows the ad and goes with its close or click. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatCsjAdDialogActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void dialogClosesWithItsAd() {
        GameHost host = Screens.startApp();
        Activity game = host.front();
        AppCompatInnerEventUtil.startDialogActivity(game, 1, "interaction_csj");
        // The ad label is part of the condition, so the screen is not inspected before its ad is
        // in the view tree.
        assertTrue(host.waitUntil(() -> host.front() != game && ad(host.front().getWindow().getDecorView()) != null, 10000));
        Activity dialog = host.front();
        assertSame(AppCompatCsjAdDialogActivity.class, dialog.getClass());
        assertEquals("广告 946100003", ad(dialog.getWindow().getDecorView()));
        tap(host, find(dialog.getWindow().getDecorView(), "关闭"));
        // tap pumps 300 ms, so the screen must have started finishing within that time.
        assertTrue(dialog.isFinishing());
        assertTrue(host.front() instanceof GameActivity);

        // the user taps the ad itself: the screen goes too
        AppCompatInnerEventUtil.startDialogActivity(game, 1, "interaction_csj");
        assertTrue(host.waitUntil(() -> host.front() != game && ad(host.front().getWindow().getDecorView()) != null, 10000));
        dialog = host.front();
        // tap asserts that this parent is shown and enabled before clicking it.
        tap(host, (View) find(dialog.getWindow().getDecorView(), "广告 ").getParent());
        assertTrue(dialog.isFinishing());
        assertTrue(host.front() instanceof GameActivity);
    }
}
