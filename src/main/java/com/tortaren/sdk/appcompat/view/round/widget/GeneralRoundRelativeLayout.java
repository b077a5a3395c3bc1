/*
 * A RelativeLayout that passes its rounding work to a GeneralRoundViewImpl created from the
 * GeneralRoundRelativeLayout styleable and its corner_radius index. The helper is created in every
 * constructor after super returns. Layout results, the draw pass and radius changes are all
 * forwarded to it, and the drawing hooks enclose the children's drawing.
 */
package com.tortaren.sdk.appcompat.view.round.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.view.round.abs.GeneralRoundViewImpl;
import com.tortaren.sdk.appcompat.view.round.abs.IRoundView;

public class GeneralRoundRelativeLayout extends RelativeLayout implements IRoundView {

    private GeneralRoundViewImpl generalRoundViewImpl;

    public GeneralRoundRelativeLayout(Context context) {
        super(context, null);
        init(this, context, null);
    }

    public GeneralRoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(this, context, attrs);
    }

    public GeneralRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(this, context, attrs);
    }

    public GeneralRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(this, context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The helper is called only after super has positioned the children, so it gets this
        // pass's final size.
        generalRoundViewImpl.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children are drawn between the two hooks, so whatever the helper prepares beforehand
        // applies to all of them and is finished afterwards.
        generalRoundViewImpl.beforeDispatchDraw(canvas);
        super.dispatchDraw(canvas);
        generalRoundViewImpl.afterDispatchDraw(canvas);
    }

    private void init(View view, Context context, AttributeSet attrs) {
        generalRoundViewImpl = new GeneralRoundViewImpl(view,
                context,
                attrs,
                R.styleable.GeneralRoundRelativeLayout,
                R.styleable.GeneralRoundRelativeLayout_corner_radius);
    }

    @Override
    public void setCornerRadius(float radius) {
        generalRoundViewImpl.setCornerRadius(radius);
    }
}
