/*
 * Checks the refresh timer a against two placements stored through e. They differ only in the
 * first argument of their settings: 1 for banner_on and 0 for banner_off, both with 3000. Each
 * timer wraps a d whose timeUpRefreshView is overridden to record calls, is bound to its placement
 * with a(String) and is started with b(). The timer on banner_on must call back no earlier than
 * about 5 s and within 7 s. The other timer must never call back, and after d() the first timer's
 * c() reads true.
 */
package com.anythink.banner.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.anythink.banner.a.d;
import com.anythink.core.c.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The TopOn banner refresh timer (a) refreshes the banner view only when its placement has refresh on. */
@RunWith(RobolectricTestRunner.class)
public class ABannerRefreshTimerTest {

    @Test
    public void firesTimeUpRefreshViewOnlyWithRefreshOnAndNotBefore5s() throws Exception {
        // Both placements are stored before any timer is bound to them.
        e.a(RuntimeEnvironment.getApplication()).a("banner_on", new com.anythink.core.c.d(1, 3000));
        e.a(RuntimeEnvironment.getApplication()).a("banner_off", new com.anythink.core.c.d(0, 3000));
        CountDownLatch refreshed = new CountDownLatch(1);
        AtomicInteger offRefreshes = new AtomicInteger();
        // The latch lets the test block until the first refresh instead of sleeping for a fixed
        // time.
        a on = new a(new d(RuntimeEnvironment.getApplication()) {
            @Override
            public void timeUpRefreshView() {
                refreshed.countDown();
            }
        });
        // The off timer's calls are counted rather than latched, so a single stray refresh makes
        // the final count nonzero.
        a off = new a(new d(RuntimeEnvironment.getApplication()) {
            @Override
            public void timeUpRefreshView() {
                offRefreshes.incrementAndGet();
            }
        });
        on.a("banner_on");
        off.a("banner_off");

        // The start time is taken before b(), so the elapsed check covers the whole wait.
        long start = System.currentTimeMillis();
        on.b();
        off.b();
        // Right after b(), the two timers read opposite values on both a() and c().
        assertTrue(on.a());
        assertFalse(on.c());
        assertFalse(off.a());
        assertTrue(off.c());

        // A 3000 ms interval is raised to the 5000 ms floor.
        assertTrue(refreshed.await(7, TimeUnit.SECONDS));
        // Checking 4900 rather than 5000 leaves slack for clock granularity, and the 7 s latch
        // wait leaves 2 s past the floor.
        assertTrue(System.currentTimeMillis() - start >= 4900);
        assertEquals(0, offRefreshes.get());
        // After d(), the on timer's c() reads true, as the off timer's did from the start.
        on.d();
        assertTrue(on.c());
    }
}
