/*
 * Base for the corner-rounding policies. It keeps the container view and a corner radius in
 * pixels, read once at construction from the given styleable attribute, and leaves it to
 * subclasses to rebuild whatever they derive from the radius.
 */
package com.tortaren.sdk.appcompat.view.round.policy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

public abstract class AbsRoundViewPolicy implements IRoundViewPolicy {

    public static float DEFAULT_CORNER_DP_SIZE = 4;
    float mCornerRadius = 0;
    View mContainer;

    public AbsRoundViewPolicy(View container,
                              Context context,
                              AttributeSet attrs,
                              final int[] stylable,
                              final int cornerRadiusIndex) {
        this.mContainer = container;
        // This runs before any subclass constructor body, so subclasses already see mCornerRadius
        // when they build their drawing state.
        initialize(context, attrs, stylable, cornerRadiusIndex);
    }

    private void initialize(Context context, AttributeSet attrs, final int[] stylable, final int cornerRadiusIndex) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, stylable);
        // getDimension converts units such as dp to pixels, and the fallback applies only when the
        // attribute is absent.
        mCornerRadius = typedArray.getDimension(cornerRadiusIndex, AppCompatDisplayUtil.dip2px(context, DEFAULT_CORNER_DP_SIZE));
        typedArray.recycle();
    }

    @Override
    public void setCornerRadius(float radius) {
        this.mCornerRadius = radius;
    }
}
