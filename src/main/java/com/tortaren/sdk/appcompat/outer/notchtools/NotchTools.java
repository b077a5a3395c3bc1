/*
 * Reports the display cutout and the status bar height in pixels through one shared instance.
 * isNotchScreen and getNotchHeight both go through getCutout, which needs API 28, a created decor
 * view and root insets. If any of these is missing the result is null, which reads as no notch and
 * a height of 0. getStatusHeight does not use the cutout: it reads the platform dimen from the
 * window's resources, or from the system resources when the window is null.
 */
package com.tortaren.sdk.appcompat.outer.notchtools;

import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * 刘海屏（DisplayCutout）与状态栏高度，单位px。
 * The cutout is known once the window's decor view is attached; before that a window counts as
 * having no notch.
 */
public class NotchTools {

    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    private NotchTools() {
    }

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public boolean isNotchScreen(Window window) {
        DisplayCutout cutout = getCutout(window);
        // A cutout object whose list of bounding rects is empty also counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * 刘海占用的顶部高度；没有刘海时为0
     */
    public int getNotchHeight(Window window) {
        DisplayCutout cutout = getCutout(window);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /**
     * 状态栏高度（系统dimen status_bar_height），取不到时为0
     */
    public int getStatusHeight(Window window) {
        Resources resources = window != null ? window.getContext().getResources() : Resources.getSystem();
        // getIdentifier returns 0 when the dimen does not exist, which falls through to the 0
        // result.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            try {
                return resources.getDimensionPixelSize(id);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return 0;
    }

    private static DisplayCutout getCutout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // peekDecorView does not create the decor view, unlike getDecorView, so asking before
        // setContentView has no side effect.
        View decorView = window.peekDecorView();
        if (decorView == null) {
            return null;
        }
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
