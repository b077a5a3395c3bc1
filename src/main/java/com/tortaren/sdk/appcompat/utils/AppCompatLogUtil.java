/*
 * Writes info logcat lines only while AppCompatConfigManager reports debug; a null tag becomes
 * "AppCompat" and a null message "null".
 */
package com.tortaren.sdk.appcompat.utils;

import android.util.Log;

import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

/**
 * 日志：只在App的Debug配置下输出（未配置时视为Debug）
 */
public class AppCompatLogUtil {

    public static void i(String tag, String msg) {
        if (AppCompatConfigManager.getInstance().isAppToDebug()) {
            Log.i(tag == null ? "AppCompat" : tag, String.valueOf(msg));
        }
    }
}
