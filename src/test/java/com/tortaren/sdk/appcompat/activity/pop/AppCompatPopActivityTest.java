package com.tortaren.sdk.appcompat.activity.pop;

import static com.tortaren.sdk.appcompat.activity.Screens.ad;
import static com.tortaren.sdk.appcompat.activity.Screens.tap;
import static com.tortaren.sdk.appcompat.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.Screens;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import game.GameActivity;
import game.GameHost;

/** Job 15: the pop of openExpPopDialog shows its csj feed after the page's delay and sends its button under md5(fromUrl). */
@RunWith(RobolectricTestRunner.class)
public class AppCompatPopActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Originality 0 and 0 is written into every position, so this class runs on its own
        // temporary config rather than the file as it is.
        Screens.backendWithOriginality(0, 0);
    }

    @Test
    public void popShowsItsAdAfterTheDelayAndSendsItsButton() {
        GameHost host = Screens.startApp();
        List<String> heard = new ArrayList<>();
        // The listener is added before the pop opens, under the md5 of the same fromUrl passed
        // below. A listener under another key would not receive the button message.
        AppCompatNotifyMessageManager.getInstance().addListener(AppCompatMD5Util.md5("game://task_pop"), heard::add);

        Activity game = host.front();
        AppCompatInnerEventUtil.openExpPopDialog(game, "game://task_pop", "{\"title\":\"任务完成\",\"text1\":\"+50 金币\","
                + "\"adCode\":\"feed_csj\",\"delay\":2,\"topButtonInfo\":{\"text\":\"看视频翻倍\",\"data\":\"watch\"}}");
        assertTrue(host.waitUntil(() -> host.front() != game, 10000));
        Activity pop = host.front();
        assertSame(AppCompatPopActivity.class, pop.getClass());
        assertEquals("任务完成", text(pop, R.id.popWindowTitleTv));
        assertEquals("+50 金币", text(pop, R.id.popWindowText1Tv));
        View container = pop.findViewById(R.id.popWindowAdContainer);
        // Checked as soon as the pop is in front, the container holds no ad yet because the pop
        // was given a delay of 2.
        assertNull(ad(container));
        assertTrue(host.waitUntil(() -> ad(container) != null, 10000));
        assertEquals("广告 946100001", ad(container));

        // tap pumps 300 ms, after which heard must already hold exactly watch.
        tap(host, pop, R.id.popWindowBtnTv);
        assertEquals(List.of("watch"), heard);
        assertFalse(pop.isFinishing());
        // Closing goes by fromUrl through AppCompatInnerEventUtil, not through any view of the
        // pop.
        AppCompatInnerEventUtil.closeDialog("game://task_pop");
        assertTrue(host.waitUntil(() -> host.front() == game, 10000));
        assertTrue(pop.isFinishing());
        assertTrue(host.front() instanceof GameActivity);
    }
}
