/*
 * Runs pack pops whose feed_csj ad carries originality style 1, which is written into every
 * position of the backend config before the class runs. A QfqDialogListener records closes and
 * button messages in heard, and adClicks counts the onAdClicked events the backend received. In
 * the first pop, a first tap on the close view leaves no callback, no click event and the pop
 * still open, and a second tap closes it. In the second pop, after that first close tap, tapping
 * the ad closes the pop, adds one more close and sends exactly one onAdClicked event.
 */
package com.tortaren.sdk.appcompat.activity.pop;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.find;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatDialogManager;
import com.tortaren.sdk.appcompat.activity.Screens;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** Pack pops with a csj feed of an originality style: the close's miss-click measure stays inert; the user's own ad click closes. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatPackPopBaseActivityTest {

    /**
     * Both pops use this same JSON, so only the open type differs between them, 2 and then 3.
     */
    private static final String POP = "{\"title\":\"恭喜获得 88 金币\",\"adCode\":\"feed_csj\","
            + "\"topButtonInfo\":{\"text\":\"翻倍领取\",\"data\":\"double\"},\"closeButton\":{\"data\":\"inherit\",\"time\":1}}";

    @BeforeClass
    public static void backend() throws Exception {
        // every csj feed gets originality style 1
        Screens.backendWithOriginality(100, 1);
    }

    @Test
    public void closeOnAStyledAdNeverClicksTheAd() {
        GameHost host = Screens.startApp();
        List<String> heard = new ArrayList<>();
        // One dialog manager and one listener serve both pops, so heard accumulates across them,
        // which is why it reads two closes at the end.
        AppCompatDialogManager dialogs = AppCompatInnerEventUtil.createDialogManager();
        AppCompatDialogManager.QfqDialogListener listener = new AppCompatDialogManager.QfqDialogListener() {
            @Override
            public void onDialogClose() {
                heard.add("close");
            }

            @Override
            public void onDialogButtonClick(String fromUrl, String message) {
                heard.add(message);
            }
        };

        Activity game = host.front();
        dialogs.openDialogWithType(game, 2, POP, listener);
        // Until the pop is in front, this lookup on the front activity can give null, and ad
        // returns null for a null root, so the condition stays false rather than throwing.
        assertTrue(host.waitUntil(() -> ad(host.front().findViewById(R.id.packRewardAdContainer)) != null, 10000));
        Activity pop = host.front();
        assertEquals("广告 946100001", ad(pop.findViewById(R.id.packRewardAdContainer)));
        View close = pop.findViewById(R.id.packRewardCloseIv);
        // The close view becomes shown only later, and tap asserts isShown, so this wait has to
        // come before the first tap.
        assertTrue(host.waitUntil(close::isShown, 5000));
        // the first close only measures (inert): nothing is clicked, nothing sent, the pop stays
        tap(host, close);
        // The extra 700 ms on top of tap's own 300 ms gives any delayed close or click time to
        // surface before the checks.
        host.pump(700);
        assertFalse(pop.isFinishing());
        assertTrue(heard.isEmpty());
        assertEquals(0, adClicks());
        // The second tap closes the pop: heard holds exactly one close and the pop is finishing.
        tap(host, close);
        assertEquals(List.of("close"), heard);
        assertTrue(pop.isFinishing());

        // after that first close the user taps the ad: the pop closes with it
        dialogs.openDialogWithType(game, 3, POP, listener);
        assertTrue(host.waitUntil(() -> ad(host.front().findViewById(R.id.packRewardAdContainer)) != null, 10000));
        pop = host.front();
        close = pop.findViewById(R.id.packRewardCloseIv);
        assertTrue(host.waitUntil(close::isShown, 5000));
        tap(host, close);
        assertFalse(pop.isFinishing());
        // The pop closes as soon as the ad's parent is tapped. The click event reaches the backend
        // later, hence the wait below.
        tap(host, (View) find(pop.findViewById(R.id.packRewardAdContainer), "广告 ").getParent());
        assertEquals(List.of("close", "close"), heard);
        assertTrue(pop.isFinishing());
        assertTrue(host.waitUntil(() -> adClicks() == 1, 10000));
    }

    /**
     * Counts onAdClicked entries among all eventreport events on the shared backend. The expected
     * count of 1 relies on no earlier clicks having reached it.
     */
    private static long adClicks() {
        return BackendServer.shared().getState().events("eventreport").stream()
                .filter(e -> e.get("methodName").getAsString().equals("onAdClicked")).count();
    }
}
