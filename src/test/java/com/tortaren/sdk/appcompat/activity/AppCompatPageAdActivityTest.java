/*
 * Drives the page ad through a web page's QFQ2019 bridge in the running app. The test opens a web
 * module over the game and takes the QFQ2019 object registered on its WebView. It then calls
 * openPageAd three times: with feed_csj, closed after the countdown; again with feed_csj, left
 * through adGet; and with feed_csj_un, after which the page must be back in front. The backend's
 * eventreport events show that adGet reports no ad click.
 */
package com.tortaren.sdk.appcompat.activity;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static com.tortaren.sdk.appcompat.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.js.AppCompatJsInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import game.GameHost;

/** Job 15: the page ad that a web page opens (QFQ2019.openPageAd): a csj feed in a card, closable after its countdown. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatPageAdActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void pageAdClosesAfterItsCountdown() {
        GameHost host = Screens.startApp();
        Activity game = host.front();
        // Type 0 with a local URL opens the web module over the game, and the wait below holds
        // until the module is in front.
        AppCompatInnerEventUtil.openWebModuleWithType(0, "http://127.0.0.1/page/task", null, game);
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        Activity page = host.front();
        // Calls on this object run the Java side of the page's QFQ2019 bridge directly, just as
        // the page's script would reach it.
        AppCompatJsInterface qfq2019 = (AppCompatJsInterface) shadowOf((WebView) page.findViewById(R.id.tbsWebview))
                .getJavascriptInterface("QFQ2019");

        qfq2019.openPageAd("{\"code\":\"feed_csj\"}");
        // the countdown starts once the ad has shown
        assertTrue(host.waitUntil(() -> host.front() instanceof AppCompatPageAdActivity && !text(host.front(), R.id.countDownTv).isEmpty(), 10000));
        Activity pageAd = host.front();
        assertSame(AppCompatPageAdActivity.class, pageAd.getClass());
        // The label is looked for only under adIvLayout, so an ad shown elsewhere in the screen
        // would not match.
        assertEquals("广告 946100001", ad(pageAd.findViewById(R.id.adIvLayout)));
        View close = pageAd.findViewById(R.id.closeBtnRl);
        assertFalse(close.isEnabled());
        // Right after the ad shows, close is disabled and the countdown reads a single digit from
        // 1 to 4.
        assertTrue(text(pageAd, R.id.countDownTv).matches("[1-4]"));
        // Back while the countdown runs does not finish the screen.
        pageAd.onBackPressed();
        assertFalse(pageAd.isFinishing());
        // The wait of up to 6 s covers the longest countdown the digit check above allows.
        assertTrue(host.waitUntil(close::isEnabled, 6000));
        // Once close is enabled, the countdownIv view is visible.
        assertEquals(View.VISIBLE, pageAd.findViewById(R.id.countdownIv).getVisibility());
        tap(host, close);
        assertTrue(pageAd.isFinishing());
        assertSame(page, host.front());

        // "get" closes it a second later; it does not click the ad
        qfq2019.openPageAd("{\"code\":\"feed_csj\"}");
        assertTrue(host.waitUntil(() -> host.front() != page, 10000));
        pageAd = host.front();
        tap(host, pageAd, R.id.adGet);
        // Tapping adGet finishes the screen within 2 s without a further tap, and no onAdClicked
        // entry reaches the backend.
        assertTrue(host.waitUntil(pageAd::isFinishing, 2000));
        assertTrue(BackendServer.shared().getState().events("eventreport").stream()
                .noneMatch(e -> e.get("methodName").getAsString().equals("onAdClicked")));

        // only a csj feed can show here: another platform's code closes at once
        int starts = host.started.size();
        qfq2019.openPageAd("{\"code\":\"feed_csj_un\"}");
        // starts is taken before the call, so a larger count proves an activity was started, and
        // the page in front again shows that it closed.
        assertTrue(host.waitUntil(() -> host.started.size() > starts && host.front() == page, 10000));
    }
}
