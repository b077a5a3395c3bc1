/*
 * Stores boolean, string and int values in the private qfq_config SharedPreferences file. Each
 * method opens the file from the first Context it is given and caches it in a static field, so
 * later calls ignore their context argument. Writes use commit, which blocks until the value is
 * written to disk, and its success result is discarded.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppCompatSharedPreferencesUtils {

    /**
     * Shared by every method; once set it is never replaced.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * value is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * defaultBoolean is unboxed on the way to getBoolean, so a null default throws
     * NullPointerException.
     */
    public static boolean getBoolean(Context context, String key, Boolean defaultBoolean) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean(key, defaultBoolean);
    }

    public static void putString(Context context, String key, String value) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultString) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getString(key, defaultString);
    }

    public static void putInt(Context context, String key, int value) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultInt) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getInt(key, defaultInt);
    }

    /**
     * Removes the key with a blocking commit; the getters then return their defaults for it.
     */
    public static void remove(Context context, String key) {
        if (null == sharedPreferences) {
            sharedPreferences = context.getSharedPreferences("qfq_config", Context.MODE_PRIVATE);
        }
        sharedPreferences.edit().remove(key).commit();
    }
}
