/*
 * Repeats bindUser and stopGame with the manufacturer property set so that initSdk yields a value
 * from getVivoAdConfig. It checks that login goes through VivoUnionHelper before the SDK login,
 * and that stopGame shows a dialog, with cancel keeping the game and confirm ending the process.
 * The steps share one host and must run in this order.
 */
package com.adsdk.sdk.bridge;

import static com.adsdk.sdk.bridge.CBBridgeTest.answer;
import static com.adsdk.sdk.bridge.CBBridgeTest.cmd;
import static com.adsdk.sdk.bridge.CBBridgeTest.only;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.adsdk.sdk.vivo.VivoUnionHelper;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import backend.BackendServer;
import game.GameActivity;
import game.GameHost;

/** Job 4 with a vivo config active (a vivo phone, channel matching): bindUser and stopGame. */
@RunWith(RobolectricTestRunner.class)
public class CBBridgeVivoTest {

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void vivoLoginComesFirstAndExitWaitsForTheDialog() throws Exception {
        // Set before the host starts, so everything started in this test sees it.
        System.setProperty("manufacturer", "vivo");
        GameHost host = new GameHost();
        GameActivity game = host.start();
        host.run("!agree");
        answer(host, cmd("initSdk", "{}"));
        assertNotNull(AppCompatConfigManager.getInstance().getVivoAdConfig());

        // bindUser: the vivo login (its account kept by the helper), then the SDK login
        Field vivoOpenId = VivoUnionHelper.class.getDeclaredField("mOpenId");
        vivoOpenId.setAccessible(true);
        assertNull(vivoOpenId.get(VivoUnionHelper.getInstance()));
        assertNotNull(only(answer(host, cmd("bindUser", "{}")), "callback 200").getJSONObject("model").getString("id"));
        assertEquals(32, ((String) vivoOpenId.get(VivoUnionHelper.getInstance())).length());

        // stopGame: the exit dialog; cancel keeps the game running
        host.run(cmd("stopGame", "{}"));
        // The shadow's latest dialog is the one stopGame just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        host.run("!tap 取消");
        assertFalse(dialog.isShowing());
        // Cancelling leaves the same game activity in front and not finishing.
        assertTrue(host.front() == game && !game.isFinishing());

        // confirm: every activity finishes, then the process exits
        host.run(cmd("stopGame", "{}"));
        // A second stopGame opens a fresh dialog, since the first one was cancelled.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        host.run("!tap 退出");
        // Confirming records exit status 0 on the host and finishes the game.
        assertEquals(Integer.valueOf(0), host.exitStatus);
        assertTrue(game.isFinishing());
    }
}
