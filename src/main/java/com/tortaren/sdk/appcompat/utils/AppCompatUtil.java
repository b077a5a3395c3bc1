/*
 * Registers a broadcast receiver across Android versions, passing the exported choice only on
 * versions whose API accepts it.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public class AppCompatUtil {


    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        // Null comes back for a null context and for any exception. registerReceiver also returns
        // null when no sticky broadcast matches, so null does not show that registration failed.
        if (context == null) return null;

        try {
            // Android 13及以上，注册时指定RECEIVER_EXPORTED或RECEIVER_NOT_EXPORTED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Below Android 13 the exported argument is ignored.
                return context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
