/*
 * A process-wide singleton overlay that covers an activity's content view with a loading layout
 * showing a message. show() finds android.R.id.content on the UI thread, then calls setLayout with
 * the message followed by addView. hide() calls stopLoading. addView also schedules a 6-second
 * auto-hide, kept in the inherited runnable so that a later show or stopLoading cancels it.
 */
package com.tortaren.sdk.appcompat.view.loading;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortaren.sdk.R;

public class AppCompatLoadingProgress extends AppCompatBaseProgress{
    private volatile static AppCompatLoadingProgress mSingleton;
    private TextView tip;
    private AppCompatLoadingProgress(){

    }
    /**
     * Double-checked locking. The volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static AppCompatLoadingProgress getInstance() {// 单例获取
        if (mSingleton == null) {
            synchronized (AppCompatLoadingProgress.class) {
                if (mSingleton == null) {
                    mSingleton = new AppCompatLoadingProgress();
                }
            }
        }
        return mSingleton;
    }
    public void setLayout(ViewGroup viewGroup) {
        super.setLayout(viewGroup);
        // The tip is looked up after super inflates or reuses the view, and is made visible again
        // on every call.
        tip = view.findViewById(R.id.tip);
        tip.setVisibility(View.VISIBLE);
    }



    public void setLayout(ViewGroup viewGroup, String msg) {
        setLayout(viewGroup);
        // String concatenation turns a null message into the text "null".
        tip.setText("" + msg);
    }


    @Override
    public void addView(int type) {
        /*显示*/
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so views under the overlay receive none
                // while it is shown.
                return true;
            }
        });
        if (container != null && container.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view is detached first because ViewGroup.addView throws if the child
                    // already has a parent, for example when addView runs twice.
                    if (view.getParent() != null){
                        ((ViewGroup)view.getParent()).removeView(view);
                    }
                    // Index 1 places the overlay after the container's first child. ViewGroup
                    // throws if the container has no children.
                    container.get().addView(view, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
            // Hides itself after 6 seconds. It is kept in runnable so stopLoading, or the next
            // showing, can cancel it.
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    stopLoading();
                }
            }, 6000);
        }
    }


    /**
     * Cancels the pending auto-hide, then detaches the view on the UI thread. The container
     * reference is kept, so a later addView can reattach the same view.
     */
    public void stopLoading() {
        /*隐藏*/
        if(runnable != null && handler != null){
            handler.removeCallbacks(runnable);
        }
        if (container != null && container.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view.getParent() != null){
                        ((ViewGroup)view.getParent()).removeView(view);
                    }

                }
            });
        }
    }




    public void show(Activity activity, final String msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // android.R.id.content is the activity's content frame. When it is missing,
                // nothing is shown.
                ViewGroup parent = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                if (parent == null) {
                    return;
                }
                AppCompatLoadingProgress.getInstance().setLayout(parent, msg);
                AppCompatLoadingProgress.getInstance().addView(AppCompatBaseProgress.TYPE_LOADING);
            }
        });

    }

    public void hide(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppCompatLoadingProgress.getInstance().stopLoading(); // 移除加载View
            }
        });
    }
}
