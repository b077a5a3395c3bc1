/*
 * Initialises the SDK through a GameHost, installs a check callback on AppCompatInnerEventUtil,
 * loads a mediated feed ad and taps it three times. The callback's platform and channel checks,
 * together with the config's adPlatformPosition dimension, decide whether callback() fires. The
 * MMKV flag has_ks_ad_clicked, once set, stops it firing again. The callback writes the fields
 * platforms and triggered, and the assertions read them.
 */
package com.tortaren.sdk.appcompat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.adsdk.sdk.R;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.listener.IAppCompatCheckKsAdCallback;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import game.GameHost;

/** getUnitedPlatform feeding AppCompatConfigManager.checkAdClick from a GroMore feed ad's click. */
@RunWith(RobolectricTestRunner.class)
public class AppCompatCommonUtilTest {

    /**
     * Each platform name passed to checkAdPlatform, in call order.
     */
    private final List<String> platforms = new ArrayList<>();
    /**
     * How many times the callback fired.
     */
    private int triggered;
    /**
     * Kept as a field so that tapAd can reach the host.
     */
    private GameHost host;

    @BeforeClass
    public static void backend() {
        BackendServer.startIfNeeded();
    }

    @Test
    public void clickOnMediatedAdTriggersOnceWhenTheConfigAllowsIt() {
        host = new GameHost();
        host.start();
        host.run("!agree");
        host.run("{\"actionName\":\"initSdk\",\"arguments\":\"{}\"}");
        // The dimension map edited further down belongs to this config, so the test waits for it
        // to arrive.
        host.waitUntil(() -> AppCompatConfigManager.getInstance().getAdConfig() != null, 10000);
        AppCompatInnerEventUtil.setCheckKsAdCallback(new IAppCompatCheckKsAdCallback() {
            @Override
            public boolean checkAdPlatform(String adPlatform) {
                platforms.add(adPlatform);
                // Accepts only csj, so a click passes the platform check only when it maps to that
                // channel.
                return "csj".equals(adPlatform);
            }

            @Override
            public boolean checkPromotionChannel(String promotionChannel) {
                return "demo".equals(promotionChannel); // the config's platform_str
            }

            @Override
            public void callback() {
                triggered++;
            }
        });
        host.run("{\"actionName\":\"loadAd\",\"arguments\":\"{\\\"adType\\\":0,\\\"adCode\\\":\\\"feed_csj_un\\\"}\"}");

        tapAd(); // the config has no adPlatformPosition dimension yet
        assertEquals(List.of("csj"), platforms); // GroMore's "pangle" network is the channel csj
        // No trigger even though the platform matched, because the dimension is still missing.
        assertEquals(0, triggered);

        // Puts the dimension into the config the manager holds, so the next click is judged
        // against it.
        AppCompatConfigManager.getInstance().getAdConfig().getDimension().put("adPlatformPosition", "0");
        tapAd();
        assertEquals(1, triggered);
        // The first trigger is recorded in MMKV.
        assertTrue(MMKV.defaultMMKV().decodeBool("has_ks_ad_clicked"));
        tapAd();
        // The stored flag keeps the third tap from firing the callback again.
        assertEquals(1, triggered);
    }

    /**
     * Waits for a clickable view inside the feed container, clicks it, then pumps 300 ms so the
     * click's handling can finish before the assertions.
     */
    private void tapAd() {
        host.waitUntil(() -> clickable(host.front().findViewById(R.id.unity_bridge_feed_container)) != null, 10000);
        clickable(host.front().findViewById(R.id.unity_bridge_feed_container)).performClick();
        host.pump(300);
    }

    /**
     * Depth-first search: returns the view itself when it has click listeners, otherwise the first
     * such descendant in child order, and null when there is none or the view is null.
     */
    private static View clickable(View view) {
        if (view == null || view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
