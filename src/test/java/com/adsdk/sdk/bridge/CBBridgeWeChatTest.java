/*
 * Runs the game host end to end against the shared backend to check that bindWX binds a WeChat
 * user to the bound SDK user. The test agrees to privacy, inits the SDK and binds a user, then
 * reads that user's id to query the backend state directly. checkWXState must answer -1 before
 * bindWX and 200 after it, and the user record fetched through doGet must carry wechat 1. initSdk
 * and bindUser must answer first, because the id every later check uses comes from bindUser's
 * answer.
 */
package com.adsdk.sdk.bridge;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static com.adsdk.sdk.bridge.CBBridgeTest.cmd;
import static com.adsdk.sdk.bridge.CBBridgeTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 4: bindWX through WeChat and WXEntryActivity, seen by checkWXState. */
@RunWith(RobolectricTestRunner.class)
public class CBBridgeWeChatTest {

    @BeforeClass
    public static void backend() {
        // Runs before the test, so the host's commands below find the backend up.
        BackendServer.startIfNeeded();
    }

    @Test
    public void bindWXBindsTheWeChatUserThatCheckWXStateThenReports() throws Exception {
        GameHost host = new GameHost();
        host.start();
        host.run("!agree");
        answer(host, cmd("initSdk", "{}"));
        // The id is read from the model of bindUser's 200 answer, and it keys every backend-state
        // check that follows.
        String userId = only(answer(host, cmd("bindUser", "{}")), "callback 200").getJSONObject("model").getString("id");

        // Before any bind, checkWXState answers with code -1 and an empty body, and the backend
        // agrees that the user is unbound.
        assertEquals(Collections.singletonList("callback -1 "), answer(host, cmd("checkWXState", "{}")));
        assertFalse(BackendServer.shared().getState().isWechatBound(userId));

        // WeChat answers by starting <package>.wxapi.WXEntryActivity with a code, which closes
        // once it has handed the code on; the server turns the code into a WeChat user and binds it
        int starts = host.started.size();
        // The count of started intents is taken just before this, so the intent that bindWX causes
        // can be picked out by index.
        host.run(cmd("bindWX", "{}"));
        // The condition needs both the bind and the game back in front, since WXEntryActivity has
        // to close first. The result is not asserted here; the asserts below catch a timeout.
        host.waitUntil(() -> BackendServer.shared().getState().isWechatBound(userId) && host.front() instanceof GameActivity, 20000);
        // The first intent started after bindWX must name WXEntryActivity under the SDK's own
        // package.
        Intent wechat = host.started.get(starts);
        assertEquals("com.adsdk.sdk.wxapi.WXEntryActivity", wechat.getComponent().getClassName());
        assertTrue(host.front() instanceof GameActivity);
        assertTrue(BackendServer.shared().getState().isWechatBound(userId));

        // After the bind, checkWXState turns to 200, and the user record from the getuser path
        // reports wechat as 1.
        assertEquals(Collections.singletonList("callback 200 "), answer(host, cmd("checkWXState", "{}")));
        JSONObject user = only(answer(host, cmd("doGet", "{\"path\":\"getuser\"}")), "callback 200");
        assertEquals(1, user.getJSONObject("model").getInt("wechat"));
    }
}
