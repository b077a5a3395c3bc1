// Stand-in for the Gloading library (com.billy.android.loading.Gloading): a global status-view
// adapter; a holder puts the adapter's view over an activity's content and takes it away again.
package com.billy.android.loading;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

public class Gloading {

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_LOAD_SUCCESS = 2;

    /** Builds (or updates convertView into) the view shown for a status. */
    public interface Adapter {
        View getView(Holder holder, View convertView, int status);
    }

    private static volatile Gloading sDefault;

    private final Adapter adapter;

    private Gloading(Adapter adapter) {
        this.adapter = adapter;
    }

    /** Replaces the default instance; holders wrapped before keep the adapter they had. */
    public static void initDefault(Adapter adapter) {
        sDefault = new Gloading(adapter);
    }

    /** Works before initDefault: that instance has no adapter and its holders show nothing. */
    public static Gloading getDefault() {
        if (sDefault == null) {
            synchronized (Gloading.class) {
                if (sDefault == null) {
                    sDefault = new Gloading(null);
                }
            }
        }
        return sDefault;
    }

    /**
     * This stub creates no wrapper layout when wrapping. Each loading show adds the adapter's view
     * straight into the activity's android.R.id.content, on the main thread.
     */
    public Holder wrap(Activity activity) {
        return new Holder(adapter, activity);
    }

    public static class Holder {
        private final Adapter adapter;
        private final WeakReference<Activity> activityRef;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private View statusView;

        Holder(Adapter adapter, Activity activity) {
            this.adapter = adapter;
            this.activityRef = new WeakReference<>(activity);
        }

        public Context getContext() {
            return activityRef.get();
        }

        /** No retry task is set through this stand-in, so this is null. */
        public Runnable getRetryTask() {
            return null;
        }

        public void showLoading() {
            showStatus(STATUS_LOADING);
        }

        public void showLoadSuccess() {
            showStatus(STATUS_LOAD_SUCCESS);
        }

        private void showStatus(final int status) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showStatus(status);
                    }
                });
                return;
            }
            Activity activity = activityRef.get();
            if (adapter == null || activity == null) {
                return;
            }
            View view = adapter.getView(this, statusView, status);
            statusView = view;
            if (view == null) {
                return;
            }
            ViewParent parent = view.getParent();
            if (status == STATUS_LOAD_SUCCESS) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            if (parent != content) {
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                content.addView(view, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            view.setVisibility(View.VISIBLE);
            view.bringToFront();
        }
    }
}
