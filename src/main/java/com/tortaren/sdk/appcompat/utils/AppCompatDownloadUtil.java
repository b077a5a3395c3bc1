package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.service.AppCompatDownloadApkService;

import java.util.Locale;

/**
 * 网页里的下载
 */
public class AppCompatDownloadUtil {

    /**
     * 下载且不回调结果：an APK link goes to AppCompatDownloadApkService (which names the file
     * after the URL and installs it when done); any other link is handed to the system, which
     * opens it in the app that handles it (browser or download manager).
     */
    public static void downloadWithNotResult(Context context, String url) {
        if (context == null || AppCompatCommonUtil.isEmptyString(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path != null && path.toLowerCase(Locale.ROOT).endsWith(".apk")) {
            AppCompatDownloadApkService.intentDownload(context, new AppCompatDownloadModel(url, null, null, null, 0));
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppCompatLogUtil.i("AppCompatDownloadUtil", "no app opens " + url + ": " + e);
        }
    }
}
