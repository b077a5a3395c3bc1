/*
 * Keeps a millisecond offset between server time and the device clock so getCurrentTimestamp can
 * return server-aligned time. init registers AppCompatTimeChangeReceiver once, which refetches on
 * clock or time-zone changes, and then fetches server time. The offset changes only when a
 * response carries a positive model.ts value.
 */
package com.tortaren.sdk.appcompat.tool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tortaren.sdk.appcompat.network.AppCompatApiManager;

import org.json.JSONObject;

/**
 * 根据服务器时间校准本地时间戳
 */
public class AppCompatTimeAdjuster {

    /**
     * Stays 0 until a fetch succeeds, so until then getCurrentTimestamp equals the device clock;
     * e.g. server 1 000 500 and device 1 000 000 give +500.
     */
    private static long timeOffset = 0; // 本机时间与服务器时间的差值

    private static AppCompatTimeChangeReceiver sReceiver;

    public static void init(Context context, Callback callback) {
        // Registration happens once per process, and later calls only refetch; a null context
        // skips registration but still fetches.
        if (context != null && sReceiver == null) {
            // 注册广播接收者来监听时区变化
            sReceiver = new AppCompatTimeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            // 时区变化广播
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // 系统时间变化广播
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            context.getApplicationContext().registerReceiver(sReceiver, filter);
        }
        fetchServerTime(callback);
    }

    public static void fetchServerTime(Callback callback) {
        // The callback runs on both paths, even when the response has no usable timestamp, so
        // callers can wait on it without knowing whether calibration took effect.
        AppCompatApiManager.getInstance().fetchServerTime(response -> {
            if (null != response) {
                JSONObject data = response.optJSONObject("model");
                if (data != null) {
                    long timestamp = data.optLong("ts", 0);
                    if (timestamp > 0) {
                        calculateTimeOffset(timestamp);
                    }
                }
            }
            if (callback != null) {
                callback.callback();
            }
        }, error -> {
            if (callback != null) {
                callback.callback();
            }
        });
    }

    // 获取当前时间戳的方法
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis() + timeOffset;
    }

    private static void calculateTimeOffset(long serverTimestamp) {
        // 计算本机时间与服务器时间的差值
        long localTimestamp = System.currentTimeMillis();
        timeOffset = serverTimestamp - localTimestamp;
    }

    public interface Callback {
        void callback();
    }

}
