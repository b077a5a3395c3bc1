/*
 * Checks whether READ_PHONE_STATE is granted to this app, answering false for a null context
 * without calling ContextCompat.
 */
package com.tortaren.sdk.appcompat.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查
 */
public class AppCompatPermissionUtil {

    public static boolean hasPhoneStatePermission(Context context) {
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
