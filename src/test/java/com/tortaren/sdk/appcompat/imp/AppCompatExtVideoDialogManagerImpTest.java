/*
 * Calls pullVideoWithDialog on the game activity with dialogs 1 and 2, checks each dialog's texts,
 * then waits for the video ad in the game's own window and taps its close. One listener collects
 * "close" and "error" strings in a list that is never cleared. The closing calls pass bad tasks
 * and an unknown dialog number, and each of them must add an error.
 */
package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.find;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static com.tortaren.sdk.appcompat.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatExtVideoDialogManager;
import com.tortaren.sdk.appcompat.activity.Screens;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog1Activity;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog2Activity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 12: pullVideoWithDialog shows video dialog 1 or 2 for its time, then the video ad; the ad's close ends it. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatExtVideoDialogManagerImpTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void dialogThenTheAdThenTheClose() {
        GameHost host = Screens.startApp();
        Activity game = host.front();
        // Never cleared, so each assertion lists every event so far.
        List<String> heard = new ArrayList<>();
        AppCompatExtVideoDialogManager videos = AppCompatInnerEventUtil.createExtVideoDialogManager();
        AppCompatExtVideoDialogManager.QfqExtVideoDialogListener listener = new AppCompatExtVideoDialogManager.QfqExtVideoDialogListener() {
            @Override
            public void onDialogClose() {
                heard.add("close");
            }

            @Override
            public void onDialogError(String msg) {
                heard.add("error " + msg);
            }
        };

        // dialog 1: the coins to win and the account, then the reward video (5 s: the host shows a screen
        // after its animation's first turn, 3.5 s)
        videos.pullVideoWithDialog(game, 1, "{\"adConfig\":{\"time\":5,\"adType\":4,\"adCode\":\"reward_csj\"},"
                + "\"textInfo\":{\"preDesc\":\"+\",\"number\":\"100\",\"unit\":\"金币\"},\"accountInfo\":{\"accountDesc\":\"1234\"}}", listener);
        // Waits for the dialog activity to come in front of the game.
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        Activity dialog = host.front();
        assertSame(AppCompatVideoDialog1Activity.class, dialog.getClass());
        assertEquals("+100金币", text(dialog, R.id.qfq_pull_dialog_coin_tv));
        assertEquals("我的金币 1234", text(dialog, R.id.qfq_pull_dialog_total_coin_tv));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.qfq_pull_dialog_video_tip_tv).getVisibility());
        // The ad is looked for in the game's decor view, not the dialog's. By the time it appears
        // the dialog must already be finishing.
        assertTrue(host.waitUntil(() -> ad(game.getWindow().getDecorView()) != null, 10000));
        assertTrue(dialog.isFinishing());
        assertEquals("广告 946100004", ad(game.getWindow().getDecorView()));
        // Tapping the ad's "关闭" control is what makes the listener hear "close".
        tap(host, find(game.getWindow().getDecorView(), "关闭"));
        assertEquals(List.of("close"), heard);

        // dialog 2: its two texts, then the full-screen video
        videos.pullVideoWithDialog(game, 2, "{\"adConfig\":{\"time\":5,\"adType\":5,\"adCode\":\"fullscreen_csj\"},"
                + "\"text1\":\"看视频领红包\",\"text2\":\"视频即将开始\"}", listener);
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        dialog = host.front();
        assertSame(AppCompatVideoDialog2Activity.class, dialog.getClass());
        assertEquals("看视频领红包", text(dialog, R.id.qfq_pull_dialog_title_tv));
        assertEquals("视频即将开始", text(dialog, R.id.qfq_pull_dialog_tip_tv));
        assertTrue(host.waitUntil(() -> ad(game.getWindow().getDecorView()) != null, 10000));
        // Dialog 2 is likewise gone once the ad is drawn: the game is in front again.
        assertTrue(host.front() instanceof GameActivity);
        assertEquals("广告 946100005", ad(game.getWindow().getDecorView()));
        tap(host, find(game.getWindow().getDecorView(), "关闭"));
        assertEquals(List.of("close", "close"), heard);

        // dialog 2 needs its task, there is no dialog 3, and dialog 1's task must be JSON
        videos.pullVideoWithDialog(game, 2, "", listener);
        videos.pullVideoWithDialog(game, 3, "{}", listener);
        videos.pullVideoWithDialog(game, 1, "", listener);
        // Text that is not JSON.
        videos.pullVideoWithDialog(game, 1, "time 5", listener);
        // Each of the four bad calls adds "error 参数出错" after the two earlier closes.
        assertEquals(List.of("close", "close", "error 参数出错", "error 参数出错", "error 参数出错", "error 参数出错"), heard);
    }
}
