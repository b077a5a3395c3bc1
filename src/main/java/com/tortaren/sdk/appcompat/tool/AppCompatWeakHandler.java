/*
 * Posts runnables to the main thread while only this object's task set holds them strongly. Each
 * post creates a Task holding the runnable and a WeakTrigger, and only the trigger enters the main
 * Handler. When the trigger fires it reaches the task and this handler through weak references and
 * calls run. run executes the runnable only if the task is still in the set, so removals also stop
 * triggers already queued. The set is guarded by its own lock so posting and removal may happen on
 * any thread.
 */
package com.tortaren.sdk.appcompat.tool;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 主线程Handler，不让消息队列持有任务：队列里只有弱引用，任务本身由本对象持有。
 * When the owner (page, loader) and with it this handler are gone, pending tasks are dropped
 * instead of keeping the owner alive. removeCallbacks(null) clears every pending task.
 */
public class AppCompatWeakHandler {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds every posted task that has not yet run; it is the only strong path to a task while its
     * trigger waits in the queue.
     */
    private final Set<Task> tasks = new HashSet<>();

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return false;
        }
        Task task = new Task(runnable);
        synchronized (tasks) {
            tasks.add(task);
        }
        // Negative delays are clamped to 0. The task joins the set before posting, so its trigger
        // cannot fire before the task is registered.
        return handler.postDelayed(task.trigger, Math.max(0, delayMillis));
    }

    /**
     * 移除还没执行的任务；runnable为null时移除全部
     */
    public void removeCallbacks(Runnable runnable) {
        synchronized (tasks) {
            if (runnable == null) {
                tasks.clear();
                // removeCallbacksAndMessages(null) clears only this private Handler's queue, so
                // other main-thread handlers keep their messages.
                handler.removeCallbacksAndMessages(null);
                return;
            }
            Iterator<Task> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                Task task = iterator.next();
                // Matches by identity, so each pending post of the same runnable is removed. For
                // example, posting r twice and then calling removeCallbacks(r) drops both.
                if (task.runnable == runnable) {
                    iterator.remove();
                    handler.removeCallbacks(task.trigger);
                }
            }
        }
    }

    private void run(Task task) {
        synchronized (tasks) {
            // A task already removed or cleared is skipped here. The runnable runs outside the
            // lock, so it may post or remove tasks itself.
            if (!tasks.remove(task)) {
                return;
            }
        }
        task.runnable.run();
    }

    /**
     * A posted task. The queue holds only its trigger, which reaches the task and this handler
     * through weak references.
     */
    private final class Task {
        final Runnable runnable;
        final Runnable trigger;

        Task(Runnable runnable) {
            this.runnable = runnable;
            this.trigger = new WeakTrigger(AppCompatWeakHandler.this, this);
        }
    }

    private static final class WeakTrigger implements Runnable {
        private final WeakReference<AppCompatWeakHandler> owner;
        private final WeakReference<Task> task;

        WeakTrigger(AppCompatWeakHandler owner, Task task) {
            this.owner = new WeakReference<>(owner);
            this.task = new WeakReference<>(task);
        }

        @Override
        public void run() {
            AppCompatWeakHandler handler = owner.get();
            Task target = task.get();
            if (handler != null && target != null) {
                handler.run(target);
            }
        }
    }
}
