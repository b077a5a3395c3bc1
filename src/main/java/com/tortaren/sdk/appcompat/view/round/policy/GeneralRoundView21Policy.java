/*
 * Rounds the container by clipping it to a rounded-rect outline rather than painting over its
 * corners. Each draw pass turns on outline clipping and then installs a provider that reads the
 * container's current size and mCornerRadius whenever the outline is queried, so onLayout has
 * nothing to do.
 */
package com.tortaren.sdk.appcompat.view.round.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class GeneralRoundView21Policy extends AbsRoundViewPolicy {

    public GeneralRoundView21Policy(View container,
                                    Context context,
                                    AttributeSet attrs,
                                    final int[] stylable,
                                    final int cornerRadiusIndex) {
        super(container, context, attrs, stylable, cornerRadiusIndex);
    }

    @Override
    public void beforeDispatchDraw(Canvas canvas) {
        mContainer.setClipToOutline(true);
    }

    @Override
    public void afterDispatchDraw(Canvas canvas) {
        // The provider reads mCornerRadius at query time, which is why setCornerRadius here only
        // stores the value.
        mContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0,
                        0,
                        mContainer.getWidth(),
                        mContainer.getHeight(),
                        mCornerRadius);
            }
        });
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {

    }

}
