package com.adsdk.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;

import com.adsdk.sdk.R;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.activity.AppCompatExtWebActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 2, privacy consent: asked by the game's screen, stored only on agreement with the box ticked. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void consentNeedsTheBoxAndIsStoredOnlyOnAgreement() {
        GameHost host = new GameHost();
        GameActivity game = host.start();
        assertTrue(host.front() instanceof PrivacyActivity);

        // the two links in the box's text open the external web page
        CheckBox box = host.front().findViewById(R.id.cb_privacy);
        Spanned text = (Spanned) box.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"page/help/privacy_protocol?", "page/help/protocol?"};
        for (int i = 0; i < 2; i++) {
            String link = text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString();
            assertTrue(link, link.startsWith("《") && link.endsWith("》"));
            links[i].onClick(box);
            host.waitUntil(() -> host.front() instanceof AppCompatExtWebActivity, 10000);
            assertTrue(host.front() instanceof AppCompatExtWebActivity);
            Intent page = host.started.get(host.started.size() - 1);
            assertTrue(page.getStringExtra("ext_webView_from_url").contains(pages[i]));
            host.run("!back");
            assertTrue(host.front() instanceof PrivacyActivity);
        }

        // agree without the box: a toast, the page stays
        host.run("!tap tv_positive");
        assertEquals("请勾选同意协议", ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof PrivacyActivity);

        // refuse: nothing stored, the game is told no, and asking again opens the page again
        host.run("!refuse");
        assertTrue(host.front() instanceof GameActivity);
        assertFalse(game.isPrivacyConfirmed());
        assertFalse(MMKV.defaultMMKV().getBoolean("agree", false));
        assertFalse(PrivacyActivity.isConfirmPrivacy(game));
        host.waitUntil(() -> host.front() instanceof PrivacyActivity, 10000);
        assertTrue(host.front() instanceof PrivacyActivity);

        // agree with the box: stored, RESULT_OK to the game, no page the next time
        host.run("!agree");
        assertTrue(host.front() instanceof GameActivity);
        assertTrue(game.isPrivacyConfirmed());
        assertTrue(MMKV.defaultMMKV().getBoolean("agree", false));
        int starts = host.started.size();
        assertTrue(PrivacyActivity.isConfirmPrivacy(game));
        host.pump(300);
        assertEquals(starts, host.started.size());
    }
}
