/*
 * Converts between dp and pixels with the display density of the context's resources, and reports
 * the screen size in pixels, also as a width*height string.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp/px换算
 */
public class AppCompatDisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 3dp at density
        // 2.75 gives 8.25 + 0.5, cast to 8.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 100px at density 3 gives 33.33 + 0.5, cast to 33.
        return (int) (pxValue / density + 0.5f);
    }

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 分辨率，形如"1080*1920"（宽*高）
     */
    public static String getScreenPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}
