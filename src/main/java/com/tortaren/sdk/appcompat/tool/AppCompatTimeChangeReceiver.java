/*
 * Receives time-zone and time-change broadcasts and, 500 ms after the last one in a burst, asks
 * AppCompatTimeAdjuster to refetch server time with no callback.
 */
package com.tortaren.sdk.appcompat.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class AppCompatTimeChangeReceiver extends BroadcastReceiver {
    /**
     * Bound to the main thread; the delayed fetch is posted there, and clearing this handler drops
     * only posts made by this receiver.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceive(Context context, Intent intent) {
        //TIMEZONE_CHANGED和TIME_SET可能短时间内多次触发，通过handler做防抖处理
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            AppCompatTimeAdjuster.fetchServerTime(null);
        }, 500);
    }
}
