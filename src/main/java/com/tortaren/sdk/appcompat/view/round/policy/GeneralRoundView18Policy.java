package com.tortaren.sdk.appcompat.view.round.policy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rounds corners by painting the outside of a rounded-rect path with DST_OUT after the children
 * are drawn, which keeps only the pixels inside the rounded rect.
 */
public class GeneralRoundView18Policy extends AbsRoundViewPolicy {

    private RectF mRectF;
    private Paint mPaint;
    private Path mPath;

    public GeneralRoundView18Policy(View container,
                                    Context context,
                                    AttributeSet attrs,
                                    final int[] stylable,
                                    final int cornerRadiusIndex) {
        super(container, context, attrs, stylable, cornerRadiusIndex);
        // This runs after the super constructor, so the rect, paint and path are null until then.
        initViewData();
    }

    @Override
    public void beforeDispatchDraw(Canvas canvas) {
        // An offscreen layer, so the corners cleared in it show what lies under the view.
        canvas.saveLayer(mRectF, null, Canvas.ALL_SAVE_FLAG);
    }

    @Override
    public void afterDispatchDraw(Canvas canvas) {
        // This must come after the children are drawn, because the mask only affects pixels
        // already on the canvas.
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        // The rect uses the view's own coordinates, so the layout position arguments are ignored.
        mRectF.set(0, 0, mContainer.getWidth(), mContainer.getHeight());
        resetRoundPath();
    }

    private void initViewData() {
        mRectF = new RectF();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPath = new Path();
        // A drawing changes only the pixels it covers, so the path covers what lies outside the
        // rounded rect (reset keeps this fill type).
        mPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    private void resetRoundPath() {
        mPath.reset();
        mPath.addRoundRect(mRectF, mCornerRadius, mCornerRadius, Path.Direction.CW);
    }

    @Override
    public void setCornerRadius(float radius) {
        super.setCornerRadius(radius);
        // Before the first layout the rect is empty, so the rebuilt path stays empty until
        // onLayout.
        resetRoundPath();
    }

}
