/*
 * Shows a fixed-size rounded, translucent tip banner. Behind the tip it paints rows of digit
 * bitmaps, and on top it wraps the tip text, with a prohibit icon in front when that icon loads.
 * The constructor builds the digit rows once. There are two shuffled rows of the ten digit images,
 * each repeated four times, then a row spelling the member id digit by digit, then a shuffled copy
 * of that row. onDraw reads these rows, plus the ad config text, on every draw.
 */
package com.tortaren.sdk.appcompat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 激励视频提示条，背景中绘制由数字图片组成的行
 */
public class InjectView extends  View {

    /**
     * Rows in drawing order, index 0 to 3. onDraw gives row 1 and row 2 special vertical and
     * horizontal placement, so the order matters.
     */
    private final List<List<Bitmap>> drawableList = new ArrayList<>();
    /**
     * Largest width and height among the loaded digit bitmaps. Both stay 0 if none of the
     * drawables is a BitmapDrawable.
     */
    private int maxImgWidth;
    private int maxImgHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect imgRect = new Rect();
    private final Rect textBounds = new Rect();
    private final TextPaint mTextPaint = new TextPaint();
    private final int radius;
    /**
     * Stays null when the drawable is not a BitmapDrawable. onDraw then skips the icon and wraps
     * the text over the full view width.
     */
    private Bitmap forbidden;

    public InjectView(Context context) {
        this(context, null);
    }

    public InjectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InjectView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);

    }

    public InjectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        radius = AppCompatDisplayUtil.dip2px(context, 50);
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        Drawable forbiddenDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_prohibit);
        if (forbiddenDrawable instanceof BitmapDrawable) {
            forbidden = ((BitmapDrawable) forbiddenDrawable).getBitmap();
        }
        mPaint.setStyle(Paint.Style.FILL);

        Drawable[] drawables = new Drawable[10];
        drawables[0] = ContextCompat.getDrawable(context, R.mipmap.inject_view_0);
        drawables[1] = ContextCompat.getDrawable(context, R.mipmap.inject_view_1);
        drawables[2] = ContextCompat.getDrawable(context, R.mipmap.inject_view_2);
        drawables[3] = ContextCompat.getDrawable(context, R.mipmap.inject_view_3);
        drawables[4] = ContextCompat.getDrawable(context, R.mipmap.inject_view_4);
        drawables[5] = ContextCompat.getDrawable(context, R.mipmap.inject_view_5);
        drawables[6] = ContextCompat.getDrawable(context, R.mipmap.inject_view_6);
        drawables[7] = ContextCompat.getDrawable(context, R.mipmap.inject_view_7);
        drawables[8] = ContextCompat.getDrawable(context, R.mipmap.inject_view_8);
        drawables[9] = ContextCompat.getDrawable(context, R.mipmap.inject_view_9);
        List<Bitmap> digitBitmaps = new ArrayList<>();
        // Only BitmapDrawables are kept, so this list can hold fewer than ten entries. After the
        // shuffles its positions do not map to digit values.
        for (int i = 0; i < 10; i++) {
            if (drawables[i] instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawables[i]).getBitmap();
                maxImgWidth = Math.max(maxImgWidth, bitmap.getWidth());
                maxImgHeight = Math.max(maxImgHeight, bitmap.getHeight());
                digitBitmaps.add(bitmap);
            }
        }
        // ArrayList.addAll copies its argument to an array first, so adding the list to itself
        // doubles it. Two calls give 10 → 20 → 40 bitmaps.
        digitBitmaps.addAll(digitBitmaps);
        digitBitmaps.addAll(digitBitmaps);
        Collections.shuffle(digitBitmaps);
        drawableList.add(digitBitmaps);
        // The second row holds the same 40 bitmaps in an independent shuffle.
        List<Bitmap> drawables2 = new ArrayList<>(digitBitmaps);
        Collections.shuffle(drawables2);
        drawableList.add(drawables2);

        // 会员ID的每一位数字对应一张图片；没有会员ID时沿用上一行的乱序图片
        String memberId = AppCompatEventUtil.getMemberId();
        if (!TextUtils.isEmpty(memberId)) {
            List<Bitmap> memberIdBitmaps = new ArrayList<>();
            for (int i = 0; i < memberId.length(); i++) {
                char digit = memberId.charAt(i);
                try {
                    // The char is used directly as an index into the unfiltered array. A non-digit
                    // char makes parseInt throw, and the catch skips that char. For example,
                    // "12a3" yields the images for 1, 2 and 3. An id with no digits gives an empty
                    // row.
                    Drawable drawable = drawables[Integer.parseInt(String.valueOf(digit))];
                    if (drawable instanceof BitmapDrawable) {
                        memberIdBitmaps.add(((BitmapDrawable) drawable).getBitmap());
                    }
                } catch (Exception ignored) {

                }
            }
            drawables2 = memberIdBitmaps;
        }
        // The third row is the member id row, or the second shuffled row reused when there is no
        // id.
        drawableList.add(drawables2);
        List<Bitmap> shuffled = new ArrayList<>(drawables2);
        Collections.shuffle(shuffled);
        drawableList.add(shuffled);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(textSize);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored and the size is always 246×67 dp. super.onMeasure runs
        // only because onMeasure must end with setMeasuredDimension.
        setMeasuredDimension(AppCompatDisplayUtil.dip2px(getContext(), 246), AppCompatDisplayUtil.dip2px(getContext(), 67));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(Color.parseColor("#CC000000"));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
        mPaint.setColor(Color.parseColor("#FF3F3F3F"));
        int startX = AppCompatDisplayUtil.dip2px(getContext(), 25);
        int offsetX = 0;
        int startY = 0;
        // Row 0 sits at y=0. Rows 1 and 2 each move down by half the leftover height plus one
        // image height. Row 3 keeps row 2's y and continues after it. For example, with height 200
        // px and maxImgHeight 40, the step is (200−120)/2+40 = 80, giving y = 0, 80, 160.
        for (int i = 0; i < drawableList.size(); i++) {
            List<Bitmap> drawables = drawableList.get(i);
            int leftOff = startX;
            if (i == 1 || i == 2) {
                startY += (getHeight() - maxImgHeight * 3) / 2 + maxImgHeight;
                // Row 1 starts 10 px from the left edge, while rows 0 and 2 start at 25 dp.
                leftOff = i == 1 ? 10 : leftOff;
                offsetX = 0;
            }
            // For row 3, offsetX holds row 2's end x, so it starts a further startX past that.
            // With the member id "123" and digit width w, row 2 ends at startX+3w, and row 3
            // begins at 2·startX+3w.
            int x = leftOff + offsetX;
            for (Bitmap bitmap : drawables) {
                // Only the left edge is tested against width − 2·leftOff, so the last image drawn
                // can extend past that limit.
                if (x > getWidth() - leftOff * 2) {
                    break;
                }
                // Each bitmap is drawn at its own size, top-aligned on the row's y.
                imgRect.set(x, startY, x + bitmap.getWidth(), startY + bitmap.getHeight());
                canvas.drawBitmap(bitmap, null, imgRect, null);
                x += bitmap.getWidth();
            }
            offsetX += x;
        }
        int startTextX = (getWidth() - textBounds.width()) / 2;
        int textWidth = getWidth();
        // With the icon, it sits 30 px from the left, the text starts 20 px after it, and the wrap
        // width shrinks by the icon width plus 100 px.
        if (forbidden != null) {
            canvas.drawBitmap(forbidden, 30, (getHeight() - forbidden.getHeight()) / 2f, null);
            startTextX = 30 + forbidden.getWidth() + 20;
            textWidth = textWidth - forbidden.getWidth() -100;
        }
        //绘制文字
        canvas.save();
        String text = null;
        AppCompatAdConfig.AdConfigModel  adConfig  = AppCompatConfigManager.getInstance().getAdConfig();
        if(adConfig != null){
            text = adConfig.getTemplate().getRewardVideoTips();
        }
        if(TextUtils.isEmpty(text)){
            // This fallback text is used when there is no ad config or its tip is empty.
            text = "请不要提前跳过，播放完整视频才可获得奖励哦";
        }
        // The text wraps at textWidth pixels, and StaticLayout breaks it into as many lines as
        // needed.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, textWidth);
        //确定文本绘制的起始点，可以通过translate()来实现
        StaticLayout staticLayout = builder.build();
        // The wrapped block is centered vertically, whatever its line count.
        canvas.translate(startTextX, (getHeight() - staticLayout.getHeight())/2f);
        staticLayout.draw(canvas);
        canvas.restore();

    }
}
