package com.tortaren.sdk.appcompat.view.round.abs;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.tortaren.sdk.appcompat.view.round.policy.GeneralRoundView18Policy;
import com.tortaren.sdk.appcompat.view.round.policy.GeneralRoundView21Policy;
import com.tortaren.sdk.appcompat.view.round.policy.IRoundViewPolicy;

/**
 * The rounding delegate of the round containers. From API 21 the corners are clipped through the
 * view outline (GeneralRoundView21Policy); before that a DST_IN mask is drawn over the children
 * (GeneralRoundView18Policy).
 */
public class GeneralRoundViewImpl implements IRoundView {

    private final IRoundViewPolicy policy;

    public GeneralRoundViewImpl(View view,
                                Context context,
                                AttributeSet attrs,
                                int[] stylable,
                                int cornerRadiusIndex) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            policy = new GeneralRoundView21Policy(view, context, attrs, stylable, cornerRadiusIndex);
        } else {
            policy = new GeneralRoundView18Policy(view, context, attrs, stylable, cornerRadiusIndex);
        }
    }

    public void beforeDispatchDraw(Canvas canvas) {
        policy.beforeDispatchDraw(canvas);
    }

    public void afterDispatchDraw(Canvas canvas) {
        policy.afterDispatchDraw(canvas);
    }

    /**
     * Called after the container has laid out its children; the changed flag is not needed.
     */
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        policy.onLayout(left, top, right, bottom);
    }

    @Override
    public void setCornerRadius(float radius) {
        policy.setCornerRadius(radius);
    }
}
