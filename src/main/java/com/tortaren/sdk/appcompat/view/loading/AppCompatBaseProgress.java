package com.tortaren.sdk.appcompat.view.loading;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.tool.AppCompatWeakHandler;

import java.lang.ref.WeakReference;

public abstract class AppCompatBaseProgress {
    protected View view;// 用来加载的view
    protected WeakReference<Activity> activity = null;
    protected WeakReference<ViewGroup> container = null;
    protected static final int TYPE_LOADING = 1;
    protected static final int TYPE_SUCCESS = 2;
    protected static final int TYPE_FAIL = 3;
    protected Runnable runnable;
    protected AppCompatWeakHandler handler = new AppCompatWeakHandler();

    public void setLayout(ViewGroup viewGroup) {
        container = new WeakReference<ViewGroup>(viewGroup);
        // The container's context must be an Activity, or this cast throws.
        activity = new WeakReference<Activity>((Activity) container.get().getContext());
        // Inflated once per activity and reused across its calls; a view of an earlier activity is
        // detached and let go. With a null parent its root layout params are dropped, so addView
        // supplies MATCH_PARENT.
        if (view != null && view.getContext() != container.get().getContext() && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view == null || view.getContext() != container.get().getContext()) {
            view = LayoutInflater.from(container.get().getContext()).inflate(R.layout.qfq_view_loading, null);
        }
    }


    public abstract void addView(int type);



    public abstract void stopLoading();

}
