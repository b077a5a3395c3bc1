/*
 * Inspects an activity's window: whether its flags include translucent status, and the top inset
 * to keep clear, taken from NotchTools as the larger of the notch and status bar heights.
 */
package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.tortaren.sdk.appcompat.outer.notchtools.NotchTools;

/**
 * 状态栏
 */
public class AppCompatStatusBarUtil {

    /**
     * 窗口是否设置了透明状态栏（内容绘制在状态栏下面）
     */
    public static boolean isFlagTranslucentStatus(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * 顶部安全距离：刘海高度与状态栏高度中较大的一个（px）
     */
    public static int getSafeInsetTop(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        Window window = activity.getWindow();
        NotchTools tools = NotchTools.getFullScreenTools();
        // Taking the maximum covers notched and plain screens alike: a notch of 80px and a status
        // bar of 72px give 80.
        return Math.max(tools.getNotchHeight(window), tools.getStatusHeight(window));
    }
}
