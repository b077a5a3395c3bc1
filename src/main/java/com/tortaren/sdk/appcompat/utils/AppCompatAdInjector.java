/*
 * Shows a reward tip over a rewarded video ad and removes it when the ad ends. onAdPreShow resets
 * any earlier session, keeps the starting activity weakly and registers lifecycle callbacks; after
 * that, any other activity that resumes becomes the ad screen. onAdShow sets showing and attaches
 * the tip, preferring the ad screen and falling back to the starting activity. An ad screen that
 * resumes later while showing is set takes the tip over. Close, error and skip all run release on
 * the UI thread. The calls go in the order onAdPreShow, onAdShow, then one ending call.
 */
package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tortaren.sdk.appcompat.view.InjectView;

import java.lang.ref.WeakReference;

/**
 * 激励视频播放时在广告页面上方放一条奖励提示（InjectView），广告关闭、出错或跳过时移除。
 * onAdPreShow is called with the activity the ad is started from, before the ad shows. An ad
 * screen opened after that (the ad SDK's own activity) gets the tip; an ad drawn over the
 * starting activity's content gets it on that activity. The tip takes no touches.
 */
public class AppCompatAdInjector {

    /**
     * Weak references, so a session never keeps either activity alive; each reads as null once
     * collected.
     */
    private WeakReference<Activity> hostActivity;
    private WeakReference<Activity> adActivity;
    /**
     * Kept so that release unregisters the callbacks from the same Application they were
     * registered on.
     */
    private Application application;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private InjectView injectView;
    /**
     * Set by onAdShow and cleared by release. The resume callback attaches only while it is true,
     * so an ad screen resumed before onAdShow is recorded but gets no tip yet.
     */
    private boolean showing;

    /**
     * 广告展示前：记下发起页面，并留意随后打开的广告页面
     */
    public void onAdPreShow(Activity activity) {
        if (activity == null) {
            return;
        }
        // Ends any previous session first, so callbacks from an earlier ad are never left
        // registered beside the new ones.
        release();
        hostActivity = new WeakReference<>(activity);
        application = activity.getApplication();
        if (application == null) {
            return;
        }
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity resumed) {
                // Every resumed activity other than the host replaces adActivity, so the target is
                // the most recently resumed non-host activity.
                if (resumed == getHost()) {
                    return;
                }
                adActivity = new WeakReference<>(resumed);
                if (showing) {
                    attach();
                }
            }

            @Override
            public void onActivityDestroyed(Activity destroyed) {
                // Only the ad screen's destruction detaches the tip here; a finishing host is
                // skipped by the isFinishing checks in attach.
                if (destroyed == getAdActivity()) {
                    detach();
                    adActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        };
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * 广告开始展示：放上提示
     */
    public void onAdShow() {
        // View and state changes happen on the UI thread; onAdShow and the three ending calls post
        // through runOnUIThread for this.
        AppCompatThreadUtils.runOnUIThread(() -> {
            showing = true;
            attach();
        });
    }

    public void onAdClose() {
        AppCompatThreadUtils.runOnUIThread(this::release);
    }

    public void onAdError() {
        AppCompatThreadUtils.runOnUIThread(this::release);
    }

    public void onAdSkip() {
        AppCompatThreadUtils.runOnUIThread(this::release);
    }

    private void attach() {
        Activity target = getAdActivity();
        // Falls back to the host when the ad screen is unknown, collected or finishing.
        if (target == null || target.isFinishing()) {
            target = getHost();
        }
        if (target == null || target.isFinishing() || target.getWindow() == null) {
            return;
        }
        View decor = target.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) decor;
        if (injectView == null) {
            injectView = new InjectView(target);
            injectView.setClickable(false);
            injectView.setFocusable(false);
        }
        // Already on this window: it is only raised above views the ad may have added since.
        if (injectView.getParent() == parent) {
            injectView.bringToFront();
            return;
        }
        // The view is built with its activity as context. One that belongs to another activity, or
        // is still attached elsewhere, is detached and replaced by a new view for the target.
        if (injectView.getParent() != null || injectView.getContext() != target) {
            detach();
            injectView = new InjectView(target);
            injectView.setClickable(false);
            injectView.setFocusable(false);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Places the tip below the top safe inset plus 16dp. For example, a 24px inset at density
        // 3 gives 24 + 48 = 72px.
        params.topMargin = AppCompatStatusBarUtil.getSafeInsetTop(target) + AppCompatDisplayUtil.dip2px(target, 16);
        parent.addView(injectView, params);
        injectView.bringToFront();
    }

    private void detach() {
        if (injectView != null && injectView.getParent() instanceof ViewGroup) {
            ((ViewGroup) injectView.getParent()).removeView(injectView);
        }
    }

    private void release() {
        showing = false;
        detach();
        // Dropped so the next session builds a fresh view for its own activity.
        injectView = null;
        if (application != null && lifecycleCallbacks != null) {
            // Tracking of resumed activities stops here; the callbacks stay registered until an
            // ending call or the next onAdPreShow.
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        lifecycleCallbacks = null;
        application = null;
        adActivity = null;
    }

    private Activity getHost() {
        return hostActivity == null ? null : hostActivity.get();
    }

    private Activity getAdActivity() {
        return adActivity == null ? null : adActivity.get();
    }
}
