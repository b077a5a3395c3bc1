/*
 * Repeats runnables on a caller-supplied Handler by wrapping each one in a task that runs it and
 * then reschedules itself. mTaskMap keys each runnable to its single wrapper, so restarting reuses
 * that wrapper, and post removes any pending copy before scheduling again.
 */
package com.tortaren.sdk.appcompat.utils;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class AppCompatPollingUtil {
    private Map<Runnable, Runnable> mTaskMap = new HashMap<>();
    private Handler mHandler;

    public AppCompatPollingUtil(Handler handler) {
        mHandler = handler;
    }

    public void startPolling(final Runnable runnable, final long interval) {
        this.startPolling(runnable, interval, false);
    }

    public void startPolling(final Runnable runnable, final long interval, boolean runImmediately) {
        if (runImmediately) {
            // runImmediately runs the runnable synchronously on the calling thread, not through
            // the handler.
            runnable.run();
        }
        Runnable task = mTaskMap.get(runnable);
        if (task == null) { //如果开启轮询的task已存在，则不创建新task
            task = new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                    post(runnable, interval);
                }
            };
            mTaskMap.put(runnable, task);
        }
        post(runnable, interval);
    }

    /**
     * 结束轮询
     *
     * @param runnable task
     */
    public void endPolling(Runnable runnable) {
        if (mTaskMap.containsKey(runnable)) {
            // Only pending callbacks are removed; the map entry stays, so a later startPolling
            // reuses the same wrapper.
            mHandler.removeCallbacks(mTaskMap.get(runnable));
        }
    }

    private void post(Runnable runnable, long interval) {
        Runnable task = mTaskMap.get(runnable);
        mHandler.removeCallbacks(task);
        mHandler.postDelayed(task, interval);
    }
}
