/*
 * An ImageSpan that draws its drawable vertically centered on the line of text instead of sitting
 * on the baseline.
 */
package com.tortaren.sdk.appcompat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class AppCompatCenterImageSpan extends ImageSpan {
    public AppCompatCenterImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public AppCompatCenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    /**
     * 需要图片垂直居中，重写此方法
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable drawable = getDrawable();

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // The result depends on the drawable's bounds starting at top 0. For example, with
        // baseline y=100, ascent -28 and descent 7, the text center is (107+72)/2 = 89. A
        // 40px-high drawable then gives transy = 89 - 20 = 69, spanning 69 to 109.
        int transy = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;//算出文本的中心再减去Drawable高度的一半得出图片居中的位置  

        // Save and restore stop the translation from shifting later drawing on the shared canvas.
        canvas.save();

        canvas.translate(x, transy);

        drawable.draw(canvas);

        canvas.restore();

    }
}
