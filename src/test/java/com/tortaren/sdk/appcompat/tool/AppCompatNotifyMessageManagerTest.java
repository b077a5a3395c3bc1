/*
 * Checks that the singleton notify manager delivers a message only to the listener registered
 * under that name, and that delayedRemoveListener takes effect only once the main looper has run.
 */
package com.tortaren.sdk.appcompat.tool;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCompatNotifyMessageManagerTest {

    @Test
    public void messageReachesOnlyItsNameAndStopsAfterDelayedRemove() {
        AppCompatNotifyMessageManager manager = AppCompatNotifyMessageManager.getInstance();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        manager.addListener("test_first", first::add);
        manager.addListener("test_second", second::add);

        manager.sendNotifyMessage("test_first", "hello");
        assertEquals(List.of("hello"), first);
        assertEquals(List.of(), second);

        manager.delayedRemoveListener("test_first");
        manager.sendNotifyMessage("test_first", "still here");
        // A message sent right after the delayed removal is still delivered, so first now holds
        // two entries.
        assertEquals(2, first.size());
        // Idling the main looper for one second runs the pending removal.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        manager.sendNotifyMessage("test_first", "gone");
        assertEquals(2, first.size());
        manager.sendNotifyMessage("test_second", "other");
        assertEquals(List.of("other"), second);
        // Unregisters the remaining listener so that no test listener stays on the singleton.
        manager.removeListener("test_second");
    }
}
