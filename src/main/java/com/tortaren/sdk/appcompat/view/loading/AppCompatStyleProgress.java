/*
 * Custom view that draws a stroked ring in one of three states. In Loading an endless animator
 * rotates a 270-degree arc once per second; in a result state a 600 ms animator drives
 * resultFraction, whose first half sweeps the full circle from the top and whose second half
 * traces a check or a cross. setStatus shows a result already complete, while startAnima and
 * failAnima replay it from empty. Animators are cancelled on detach, on clearAnimation and before
 * any new state, and the spin restarts on attach while still Loading.
 */
package com.tortaren.sdk.appcompat.view.loading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

/**
 * 加载状态图标（qfq_view_loading里的progress）：加载中为转动的圆弧，
 * 成功时画出圆圈和对勾（startAnima），失败时画出圆圈和叉（failAnima）。
 */
public class AppCompatStyleProgress extends View {

    public enum Status {
        Loading,
        LoadSuccess,
        LoadFail
    }

    private static final int COLOR = Color.parseColor("#ee4235");
    /**
     * Milliseconds per full turn of the loading arc.
     */
    private static final long SPIN_DURATION = 1000;
    /**
     * Milliseconds for the whole result, circle and mark together, so each half takes 300.
     */
    private static final long RESULT_DURATION = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleRect = new RectF();
    /**
     * markPath holds the full check or cross; drawPath receives the visible part cut from it on
     * each draw.
     */
    private final Path markPath = new Path();
    private final Path drawPath = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();

    private Status status = Status.Loading;
    private ValueAnimator spinAnimator;
    private ValueAnimator resultAnimator;
    /**
     * Rotation of the loading arc, in degrees.
     */
    private float spinAngle;
    /**
     * How much of the result (circle, then mark) is drawn, 0..1.
     */
    private float resultFraction;

    public AppCompatStyleProgress(Context context) {
        this(context, null);
    }

    public AppCompatStyleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCompatStyleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(COLOR);
        // The 3dp stroke is subtracted from the drawing size in onDraw so the ring's outer edge
        // stays within the padded area.
        paint.setStrokeWidth(AppCompatDisplayUtil.dip2px(context, 3));
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Switching to Loading starts the spinning arc; the other states stop it and show their
     * result fully drawn until startAnima / failAnima animates it.
     */
    public void setStatus(Status status) {
        // A null status falls back to Loading.
        this.status = status == null ? Status.Loading : status;
        // Cancelling first stops a running result animation from overwriting the full
        // resultFraction set below.
        cancelAnimators();
        if (this.status == Status.Loading) {
            startSpin();
        } else {
            resultFraction = 1f;
        }
        invalidate();
    }

    /**
     * 成功动画：圆圈与对勾依次画出
     */
    public void startAnima() {
        // No cancel is needed here: startResult cancels the spin and any earlier result before
        // starting from zero.
        status = Status.LoadSuccess;
        startResult();
    }

    /**
     * 失败动画：圆圈与叉依次画出
     */
    public void failAnima() {
        status = Status.LoadFail;
        startResult();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        cancelAnimators();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The spin is cancelled on detach, so a view reattached while still Loading has to start
        // it again.
        if (status == Status.Loading) {
            startSpin();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimators();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 40dp; resolveSize keeps it unless the parent's spec is exact or caps it
        // lower.
        int size = AppCompatDisplayUtil.dip2px(getContext(), 40);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // Half the stroke lies outside the circle's path, so one full stroke is taken off the
        // smaller side: a 120px side with a 9px stroke gives radius 55.5.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        // A view too small after padding and stroke draws nothing.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = size / 2f;
        circleRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        if (status == Status.Loading) {
            // The start angle follows spinAngle while the sweep stays 270 degrees, so the gap
            // appears to rotate.
            canvas.drawArc(circleRect, spinAngle, 270, false, paint);
            return;
        }

        // The first half draws the circle, the second half the mark.
        float circlePart = Math.min(1f, resultFraction * 2f);
        canvas.drawArc(circleRect, -90, 360 * circlePart, false, paint);
        // Example: resultFraction 0.75 gives circlePart 1 (circle complete) and markPart 0.5 (half
        // the mark).
        float markPart = Math.max(0f, resultFraction * 2f - 1f);
        if (markPart <= 0f) {
            return;
        }
        markPath.reset();
        // Mark points are fractions of the radius, so the check scales with the view.
        if (status == Status.LoadSuccess) {
            markPath.moveTo(cx - radius * 0.45f, cy);
            markPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            markPath.lineTo(cx + radius * 0.5f, cy - radius * 0.3f);
        } else {
            // The cross is two separate contours, each a diagonal of a square whose half-side is
            // 0.35 of the radius.
            float d = radius * 0.35f;
            markPath.moveTo(cx - d, cy - d);
            markPath.lineTo(cx + d, cy + d);
            markPath.moveTo(cx + d, cy - d);
            markPath.lineTo(cx - d, cy + d);
        }
        drawPartOfPath(canvas, markPart);
    }

    /**
     * Draws the first part (0..1) of markPath, contour after contour.
     */
    private void drawPartOfPath(Canvas canvas, float part) {
        // A first pass sums every contour's length, so part is spread over the whole mark rather
        // than applied to each stroke.
        pathMeasure.setPath(markPath, false);
        float total = 0;
        do {
            total += pathMeasure.getLength();
        } while (pathMeasure.nextContour());
        float remaining = total * part;
        pathMeasure.setPath(markPath, false);
        do {
            float length = pathMeasure.getLength();
            drawPath.reset();
            // Each contour is drawn in full while remaining allows, then only the rest: a cross of
            // two 10px strokes at part 0.75 draws the first fully and 5px of the second.
            pathMeasure.getSegment(0, Math.min(length, remaining), drawPath, true);
            canvas.drawPath(drawPath, paint);
            remaining -= length;
        } while (remaining > 0 && pathMeasure.nextContour());
    }

    private void startSpin() {
        // A running spin is kept, so setStatus(Loading) before attach followed by
        // onAttachedToWindow does not restart the rotation.
        if (spinAnimator != null && spinAnimator.isRunning()) {
            return;
        }
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(SPIN_DURATION);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(animation -> {
            spinAngle = (float) animation.getAnimatedValue();
            invalidate();
        });
        spinAnimator.start();
    }

    private void startResult() {
        cancelAnimators();
        // Reset to zero so frames drawn before the animator's first update show nothing rather
        // than the previous full result.
        resultFraction = 0f;
        resultAnimator = ValueAnimator.ofFloat(0f, 1f);
        resultAnimator.setDuration(RESULT_DURATION);
        resultAnimator.addUpdateListener(animation -> {
            resultFraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        resultAnimator.start();
    }

    private void cancelAnimators() {
        if (spinAnimator != null) {
            // Nulling after cancel keeps startSpin's running check from seeing a stale animator.
            spinAnimator.cancel();
            spinAnimator = null;
        }
        if (resultAnimator != null) {
            resultAnimator.cancel();
            resultAnimator = null;
        }
    }
}
