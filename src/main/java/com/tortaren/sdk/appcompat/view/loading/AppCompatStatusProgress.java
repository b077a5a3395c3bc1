/*
 * An overlay that shows the inflated layout's AppCompatStyleProgress and, 250 ms after being
 * added, switches it to the success or fail status and plays the matching animation. setLayout
 * must run first so that view and styleProgress are set. stopLoading cancels a status switch that
 * has not fired yet, clears the progress view's animation and removes the overlay.
 */
package com.tortaren.sdk.appcompat.view.loading;

import android.view.ViewGroup;

import com.tortaren.sdk.R;

public class AppCompatStatusProgress extends AppCompatBaseProgress {
    private AppCompatStyleProgress styleProgress;


    public void setLayout(ViewGroup viewGroup) {
        super.setLayout(viewGroup);
        styleProgress = view.findViewById(R.id.progress);
    }





    /**
     * The status switch is delayed 250 ms, while the view is added right away. Any type other than
     * TYPE_FAIL or TYPE_SUCCESS, such as TYPE_LOADING, only adds the view.
     */
    public void addView(final int type) {
        /*延迟切换到成功或失败状态*/
        handler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case TYPE_FAIL:
                        activity.get().runOnUiThread(new Runnable() {
                            public void run() {
                                // The status check means a repeated call with the same result does
                                // not restart the animation.
                                if (styleProgress.getStatus() != AppCompatStyleProgress.Status.LoadFail) {
                                    styleProgress.setStatus(AppCompatStyleProgress.Status.LoadFail);
                                    styleProgress.failAnima();
                                }
                            }
                        });
                        break;
                    case TYPE_SUCCESS:
                        activity.get().runOnUiThread(new Runnable() {
                            public void run() {
                                if (styleProgress.getStatus() != AppCompatStyleProgress.Status.LoadSuccess) {
                                    styleProgress.setStatus(AppCompatStyleProgress.Status.LoadSuccess);
                                    styleProgress.startAnima();
                                }
                            }
                        });
                        break;
                }
            }
        }, 250);
        if (container != null && container.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                public void run() {
                    // Index 1 places the overlay after the container's first child, at full size.
                    container.get().addView(view, 1, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });
        }
    }


    @Override
    public void stopLoading() {
        // Only a switch still within its 250 ms delay is cancelled. One that already fired is
        // undone only by removing the view.
        if(runnable != null && handler != null){
            handler.removeCallbacks(runnable);
        }
        if(styleProgress != null){
            styleProgress.clearAnimation();
        }
        if (container != null && container.get() != null) {
            activity.get().runOnUiThread(new Runnable() {
                public void run() {
                    container.get().removeView(view);
                }
            });
        }

    }

}
