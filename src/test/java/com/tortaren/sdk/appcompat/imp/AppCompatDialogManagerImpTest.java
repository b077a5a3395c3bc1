/*
 * Opens pop windows through the dialog manager and the inner API, then checks the screens they
 * start, their texts and feed ad, and what their listeners hear. Each test starts the app through
 * Screens, opens a dialog on the game activity and waits until the host's front activity changes.
 * It then taps views found by id and asserts on the heard list, which the dialog listener fills
 * with "close" or "fromUrl message" strings. The second test also covers bad input, which must
 * start no activity, and a destroyed manager, whose listener must stay silent.
 */
package com.tortaren.sdk.appcompat.imp;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static com.tortaren.sdk.appcompat.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatDialogManager;
import com.tortaren.sdk.appcompat.activity.AppCompatPopAdWindowActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatPopRedWindowActivity;
import com.tortaren.sdk.appcompat.activity.Screens;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPackPop2Activity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPackPopActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatTakePopActivity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerApiManager;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.inner.AppCompatSdkInnerApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 12: openDialogWithType opens pop windows 0-5 (and showPopWindow the pop ad window); each speaks to its listener under md5(fromUrl). */
@RunWith(RobolectricTestRunner.class)
public class AppCompatDialogManagerImpTest {

    /** A pop as a page sends it: texts, a feed ad, the button and a close button after 2 seconds. */
    private static final String POP = "{\"title\":\"恭喜获得 88 金币\",\"text1\":\"88.5元\",\"text2\":\"明日再领\",\"text3\":\"立即领取\","
            + "\"adCode\":\"feed_csj_un\",\"topButtonInfo\":{\"text\":\"翻倍领取\",\"data\":\"double\",\"isVideo\":1},"
            + "\"closeButton\":{\"data\":\"inherit\",\"time\":2}}";

    /**
     * Shared by the dialog listener and the inner API listener. The second test clears it per pop
     * type; the others rely on its indices.
     */
    private final List<String> heard = new ArrayList<>();
    private final AppCompatDialogManager.QfqDialogListener listener = new AppCompatDialogManager.QfqDialogListener() {
        @Override
        public void onDialogClose() {
            heard.add("close");
        }

        @Override
        public void onDialogButtonClick(String fromUrl, String message) {
            heard.add(fromUrl + " " + message);
        }
    };

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void popAndRedWindowsHandTheButtonAndTheCloseToTheListener() {
        GameHost host = Screens.startApp();
        AppCompatDialogManager dialogs = AppCompatInnerEventUtil.createDialogManager();

        Activity game = host.front();
        dialogs.openDialogWithType(game, 0, POP, listener);
        // Waits for the feed ad inside the pop's ad container, which implies the pop is in front.
        // ad returns null until then.
        assertTrue(host.waitUntil(() -> ad(host.front().findViewById(R.id.popWindowAdContainer)) != null, 10000));
        Activity pop = host.front();
        assertSame(AppCompatPopAdWindowActivity.class, pop.getClass());
        assertEquals("恭喜获得 88 金币", text(pop, R.id.popWindowTitleTv));
        assertEquals("明日再领", text(pop, R.id.popWindowText2Tv));
        assertEquals("广告 102200001", ad(pop.findViewById(R.id.popWindowAdContainer)));
        // the button's data goes to the listener with the dialog's id; the caller then closes it by that id
        tap(host, pop, R.id.popWindowBtnTv);
        assertEquals(1, heard.size());
        // The id is the text before the first space; it must be 10 lowercase letters or digits and
        // is then used to close the dialog.
        String fromUrl = heard.get(0).split(" ")[0];
        assertTrue(fromUrl.matches("[a-z0-9]{10}"));
        assertEquals(fromUrl + " double", heard.get(0));
        // A button tap alone leaves this pop open; the closeDialog call with that id is what
        // finishes it.
        assertFalse(pop.isFinishing());
        AppCompatInnerEventUtil.closeDialog(fromUrl);
        assertTrue(host.waitUntil(() -> host.front() == game, 10000));
        assertTrue(host.front() instanceof GameActivity);

        // the red window: the amount's digits larger; close only once its countdown has run
        dialogs.openDialogWithType(game, 1, POP, listener);
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        Activity red = host.front();
        assertSame(AppCompatPopRedWindowActivity.class, red.getClass());
        Spanned amount = (Spanned) ((TextView) red.findViewById(R.id.popWindowText1Tv)).getText();
        // The amount text must carry exactly four AbsoluteSizeSpans over its full length.
        assertEquals(4, amount.getSpans(0, amount.length(), AbsoluteSizeSpan.class).length);
        View close = red.findViewById(R.id.popWindowCloseIv);
        assertFalse(close.isEnabled());
        // POP sets the close time to 2, so the close starts disabled and must become enabled
        // within 5 s.
        assertTrue(host.waitUntil(close::isEnabled, 5000));
        tap(host, close);
        assertEquals("close", heard.get(1));
        assertTrue(red.isFinishing());
        assertTrue(host.front() instanceof GameActivity);
    }

    @Test
    public void packAndTakePopsSendTheirButtonAndCloseWithInherit() {
        GameHost host = Screens.startApp();
        Activity game = host.front();
        AppCompatDialogManager dialogs = AppCompatInnerEventUtil.createDialogManager();
        Class<?>[] screens = {AppCompatPackPopActivity.class, AppCompatPackPop2Activity.class,
                AppCompatTakePopActivity.class, AppCompatTakePopActivity.class};
        // Types 2 to 5 map to screens[type - 2]: 2 is PackPop, 3 is PackPop2, 4 and 5 both
        // TakePop. heard is cleared each round so indices 0 and 1 always hold the button and the
        // close.
        for (int type = 2; type <= 5; type++) {
            heard.clear();
            dialogs.openDialogWithType(game, type, POP, listener);
            assertTrue(host.waitUntil(() -> ad(host.front().findViewById(R.id.packRewardAdContainer)) != null, 10000));
            Activity pop = host.front();
            assertSame(screens[type - 2], pop.getClass());
            assertEquals("恭喜获得 88 金币", text(pop, R.id.packRewardTv));
            assertEquals("88.5元", text(pop, R.id.packRewardText1Tv));
            assertEquals("广告 102200001", ad(pop.findViewById(R.id.packRewardAdContainer)));
            if (type == 3) {
                assertEquals("立即领取", text(pop, R.id.packRewardText3Tv));
            }
            // Type 3's open control is the frame layout; the other types use the image.
            tap(host, pop, type == 3 ? R.id.packRewardOpenFl : R.id.packRewardOpenIv);
            assertTrue(heard.get(0).endsWith(" double"));
            // the close button shows when its time has run; "inherit" closes (the ad has its plain style)
            View close = pop.findViewById(R.id.packRewardCloseIv);
            assertFalse(close.isShown());
            // The close is hidden until its 2 s have passed; up to 6 s is allowed.
            assertTrue(host.waitUntil(close::isShown, 6000));
            tap(host, close);
            assertEquals("close", heard.get(1));
            assertTrue(pop.isFinishing());
        }

        // a page's bad JSON opens nothing
        int starts = host.started.size();
        // The text "{title" is not valid JSON.
        dialogs.openDialogWithType(host.front(), 2, "{title", listener);
        // Type 6 is outside the range 0 to 5 that these tests open.
        dialogs.openDialogWithType(host.front(), 6, POP, listener);
        host.pump(300);
        assertEquals(starts, host.started.size());

        // once the manager is destroyed its listener hears nothing, and the dialog still closes
        heard.clear();
        // JSON with only a title, so no button data and no close time are given.
        dialogs.openDialogWithType(game, 0, "{\"title\":\"t\"}", listener);
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        Activity pop = host.front();
        // Destroyed before any tap, so the close tap below must finish the pop and still leave
        // heard empty.
        dialogs.onManagerDestroy();
        host.pump(1500);
        tap(host, pop, R.id.popWindowCloseIv);
        assertTrue(pop.isFinishing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void innerApiPopWindowHandsTheButtonOnAndClosesItself() {
        GameHost host = Screens.startApp();
        AppCompatInnerApiManager api = AppCompatSdkInnerApi.getApiManager();
        AppCompatInnerApiManager.AppCompatPopWindowInnerListener popListener = new AppCompatInnerApiManager.AppCompatPopWindowInnerListener() {
            @Override
            public void onError(String err) {
                heard.add("error " + err);
            }

            @Override
            public void onBtnClick(String btnName, String fromUrl) {
                heard.add(fromUrl + " " + btnName);
            }
        };
        api.showPopWindow(host.front(), POP, popListener);
        // Without fromUrl, showPopWindow reports an error instead of opening. That error sits at
        // index 0, so the button event below is read at index 1.
        assertEquals(List.of("error from url 不能为空"), heard);

        Activity game = host.front();
        // Inserts fromUrl as the first key of the same pop.
        api.showPopWindow(game, POP.replace("{\"title\"", "{\"fromUrl\":\"game://sign_in\",\"title\""), popListener);
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        Activity pop = host.front();
        assertSame(AppCompatPopAdWindowActivity.class, pop.getClass());
        assertEquals("翻倍领取", text(pop, R.id.popWindowBtnTv));
        tap(host, pop, R.id.popWindowBtnTv);
        // This listener gets the given fromUrl unchanged. Unlike the dialog manager's pop, this
        // pop finishes itself on the button tap.
        assertEquals("game://sign_in double", heard.get(1));
        assertTrue(pop.isFinishing());
    }
}
