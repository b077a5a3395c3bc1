/*
 * Looks up another installed app's version name through the package manager; a missing package, an
 * empty name or a null version name all give an empty string.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 其他应用的包信息
 */
public class AppCompatPackageUtil {

    /**
     * 已安装应用的版本名；未安装或没有版本名时为空串（不会返回null）
     */
    public static String getExAppVersionName(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return "";
        }
        try {
            // Flags 0 asks only for basic package info, which already carries versionName.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
