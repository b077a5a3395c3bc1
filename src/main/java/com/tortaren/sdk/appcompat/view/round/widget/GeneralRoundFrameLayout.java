/*
 * A FrameLayout that hands its rounding to a GeneralRoundViewImpl built from the
 * GeneralRoundFrameLayout styleable and its corner_radius index. Every constructor creates that
 * helper right after the superclass constructor. The layout and draw overrides then pass the
 * container's own arguments to it: after super's layout, and on both sides of super.dispatchDraw
 * so the children are drawn between the two hooks.
 */
package com.tortaren.sdk.appcompat.view.round.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.view.round.abs.GeneralRoundViewImpl;
import com.tortaren.sdk.appcompat.view.round.abs.IRoundView;

public class GeneralRoundFrameLayout extends FrameLayout implements IRoundView {

    private GeneralRoundViewImpl generalRoundViewImpl;

    public GeneralRoundFrameLayout(Context context) {
        super(context, null);
        init(this, context, null);
    }

    public GeneralRoundFrameLayout(Context context,
                                   AttributeSet attrs) {
        super(context, attrs);
        init(this, context, attrs);
    }

    public GeneralRoundFrameLayout(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(this, context, attrs);
    }

    public GeneralRoundFrameLayout(Context context,
                                   AttributeSet attrs,
                                   int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This runs after super, so the children are placed and the view's size is final when the
        // helper is called.
        generalRoundViewImpl.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The two hooks bracket super.dispatchDraw, so whatever the helper sets up before drawing
        // covers every child and is closed after the last one.
        generalRoundViewImpl.beforeDispatchDraw(canvas);
        super.dispatchDraw(canvas);
        generalRoundViewImpl.afterDispatchDraw(canvas);
    }

    private void init(View view, Context context, AttributeSet attrs) {
        generalRoundViewImpl = new GeneralRoundViewImpl(view,
                context,
                attrs,
                R.styleable.GeneralRoundFrameLayout,
                R.styleable.GeneralRoundFrameLayout_corner_radius);
    }

    @Override
    public void setCornerRadius(float radius) {
        generalRoundViewImpl.setCornerRadius(radius);
    }
}
