/*
 * Keeps a process-wide singleton that tracks foreground state and a list of live activities. init
 * records a start time, registers activity callbacks that fill the list, and observes the process
 * lifecycle. On start, the observer schedules an online statistics report every 30 seconds and
 * tracks app_start. On stop, it cancels the schedule and tracks app_end with the seconds spent in
 * the foreground. The lookup and finish methods search the list by substring of the local class
 * name, and systemExit finishes every entry before ending the process.
 */
package com.tortaren.sdk.appcompat.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatLifeCycleManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile AppCompatLifeCycleManager instance = null;

    public static AppCompatLifeCycleManager getInstance() {
        if (instance == null) {
            synchronized (AppCompatLifeCycleManager.class) {
                if (instance == null) {
                    instance = new AppCompatLifeCycleManager();
                }
            }
        }
        return instance;
    }

    /**
     * An activity keeps the position of its first resume, because resuming it again does not move
     * it. The last entry is therefore the newest by first resume, not by latest resume.
     */
    private final List<Activity> activities = new ArrayList<>();//维护Activity 的list
    /**
     * Cleared on the first ON_START, so only the first foreground event of the process reports
     * is_first 1.
     */
    private boolean isAppStart = true;
    private boolean isForeground = false;
    /**
     * Epoch millis when the current foreground stretch began; set in init and again on every
     * ON_START.
     */
    private long globalTime = 0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each run, so once posted it reports every 30 seconds on the main thread
     * until onBackground removes it.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            AppCompatApiManager.getInstance().onlineStatistics();
            mHandler.postDelayed(this, 30 * 1000);
        }
    };

    public void init(Application application) {
        globalTime = System.currentTimeMillis();
        application.registerActivityLifecycleCallbacks(new AppCompatActivityLifecycleCallbacks());
        registerProcessLifecycleOwner();
    }

    private void registerProcessLifecycleOwner() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            void onForeground() {
                //程序在前台 开始上报计时
                mHandler.removeCallbacks(runnable);
                // Removing before posting keeps a single pending runnable if ON_START repeats; the
                // first report comes 30 seconds after entering the foreground.
                mHandler.postDelayed(runnable, 30 * 1000);
                JSONObject data = new JSONObject();
                isForeground = true;
                globalTime = System.currentTimeMillis();
                try {
                    if (isAppStart) {
                        isAppStart = false;
                        data.put("is_first", 1);
                    } else {
                        data.put("is_first", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppCompatSensorsUtil.track("app_start", data);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            void onBackground() {
                //程序在后台 结束上报计时
                mHandler.removeCallbacks(runnable);
                isForeground = false;
                //退出后改成false
                JSONObject data = new JSONObject();
                try {
                    // Whole seconds in the foreground, truncated: a start at 10,000 ms and a stop
                    // at 75,500 ms gives 65.
                    data.put("global_time", (System.currentTimeMillis() - globalTime) / 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppCompatSensorsUtil.track("app_end", data);
            }
        });
    }

    public boolean isForeground() {
        return isForeground;
    }

   /**
    * Only resume and destroy are used, so the list holds each activity from its first resume until
    * it is destroyed, stopped ones included.
    */
   private class AppCompatActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // 主要进行 activity 的 list 维护
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // remove matches by equals and does nothing for an activity that was never added.
            activities.remove(activity);
        }
    }

    /**
     * Finishes only the first activity, in list order, whose local class name contains name, and
     * reports whether one matched; a null name throws NullPointerException from contains.
     */
    public boolean finishActivityWithName(String name) {
        boolean hasFinished = false;
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getLocalClassName().contains(name)) {
                activities.get(i).finish();
                hasFinished = true;
                break;
            }
        }
        return hasFinished;
    }

    /**
     * 添加默认的 Activity，作为无法获取真实 Activity 时的备选
     */
    public void addDefaultUnityActivity(Activity activity) {
        // Like onActivityResumed, an activity already tracked is not added again. The entry stays
        // until that activity is destroyed.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Uses the same substring match as finishActivityWithName and returns the first hit, or null.
     */
    public Activity getActivityWithName(String name) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getLocalClassName().contains(name)) {
                return activities.get(i);
            }
        }
        return null;
    }

    public String getLastActivityName() {
        // Returns an empty string, not null, when no activity is tracked.
        String lastActivityName = "";
        if (activities.size() > 0) {
            lastActivityName = activities.get(activities.size() - 1).getLocalClassName();
        }
        return lastActivityName;
    }

    public Activity getLastActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }

    }

    /**
     * 系统退出之前  需要关闭Activity
     */
    public void systemExit() {
        //关闭所有Activity
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        //关闭运行中的APP
        System.exit(0);
    }
}
