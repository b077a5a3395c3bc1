/*
 * A HorizontalScrollView that, unless isOpenEnable is set, keeps every touch gesture for itself
 * and stops its parent from intercepting. It scrolls back to a fixed x offset on every layout
 * pass. The offset comes from the origin_x styled attribute and is read only by the two-argument
 * constructor; the other constructors leave it at 0.
 */
package com.tortaren.sdk.appcompat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.tortaren.sdk.R;

public class AppCompatHorizontalScrollView extends HorizontalScrollView {

    public boolean isOpenEnable;
    private int originX = 0;

    public AppCompatHorizontalScrollView(Context context) {
        super(context);
    }

    public AppCompatHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.QfqHorizontalScrollView);
        // getDimension converts the attribute to pixels, and the cast truncates any fraction.
        originX = (int) a.getDimension(R.styleable.QfqHorizontalScrollView_origin_x, 0);
        a.recycle();
    }

    public AppCompatHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With isOpenEnable true, nothing is intercepted, so touches reach the children and the
        // parent may still take the gesture.
        if (isOpenEnable) {
            return false;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning true sends every gesture to this view's own onTouchEvent, so children never
        // receive touch events.
        return true;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass, including one caused by a content change, resets the scroll to
        // originX and discards the user's scroll position.
        scrollTo(originX, 0);
    }

}
