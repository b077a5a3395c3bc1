/*
 * A LinearLayout that delegates corner rounding to a GeneralRoundViewImpl built from the
 * GeneralRoundLinearLayout styleable and its corner_radius index. Each constructor builds the
 * helper once super has finished. From then on the layout, draw and radius calls are forwarded to
 * it, with the draw hooks placed around the children's drawing.
 */
package com.tortaren.sdk.appcompat.view.round.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.view.round.abs.GeneralRoundViewImpl;
import com.tortaren.sdk.appcompat.view.round.abs.IRoundView;

public class GeneralRoundLinearLayout extends LinearLayout implements IRoundView {

    private GeneralRoundViewImpl generalRoundViewImpl;

    public GeneralRoundLinearLayout(Context context) {
        super(context, null);
        init(this, context, null);
    }

    public GeneralRoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(this, context, attrs);
    }

    public GeneralRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(this, context, attrs);
    }

    public GeneralRoundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Super lays out the children first, so the helper always sees the final bounds of this
        // pass.
        generalRoundViewImpl.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The before and after calls wrap super.dispatchDraw, so any state the helper opens for
        // the children is closed once they are drawn.
        generalRoundViewImpl.beforeDispatchDraw(canvas);
        super.dispatchDraw(canvas);
        generalRoundViewImpl.afterDispatchDraw(canvas);
    }

    private void init(View view, Context context, AttributeSet attrs) {
        generalRoundViewImpl = new GeneralRoundViewImpl(view,
                context,
                attrs,
                R.styleable.GeneralRoundLinearLayout,
                R.styleable.GeneralRoundLinearLayout_corner_radius);
    }

    @Override
    public void setCornerRadius(float radius) {
        generalRoundViewImpl.setCornerRadius(radius);
    }
}
