/*
 * Starts a background download of one app listed in the remote ad configuration's download
 * template, ten seconds after guideToDownload is called. guideToDownloadAction first checks that
 * the config chain exists, its ad turn is positive and the download switch is on.
 * getTargetGuideInfo then picks the first listed package that is neither installed nor already
 * saved as an APK in the app's external Downloads folder, and its URL and package name go to
 * AppCompatDownloadApkService. isValid adds an interval check and a display count, both stored in
 * MMKV.
 */
package com.tortaren.sdk.appcompat.tool;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.service.AppCompatDownloadApkService;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppCompatGuideDownload {
    private Handler mHandler = new Handler();

    /**
     * Built lazily; volatile plus the class-level lock in getInstance give double-checked locking,
     * so only one instance is ever created.
     */
    private static volatile AppCompatGuideDownload instance;

    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    public static AppCompatGuideDownload getInstance() {
        if (instance == null) {
            synchronized (AppCompatGuideDownload.class) {
                if (instance == null) {
                    instance = new AppCompatGuideDownload();
                }
            }
        }
        return instance;
    }

    public void guideToDownload(Context context) {
        // A plain thread keeps the 10 000 ms sleep off the caller's thread; an interrupt during
        // the sleep skips the download entirely.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(10000L);
                    guideToDownloadAction(context);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void guideToDownloadAction(Context context) {
        Log.i("QfqGuideDownload_d", "guideToDownloadAction pre valid");
        // 判断是否满足下载条件
        if (isCommonValid()) {
            Log.i("QfqGuideDownload_d", "QfqGuideDownload begin");
            // Passing true asks for an entry whose APK is not yet on disk, so a file that was
            // already fetched is not fetched again.
            AppCompatTemplate.GuideInfo guideInfo = getTargetGuideInfo(context, true);
            // An entry that lacks a URL or a package name starts nothing.
            if (guideInfo != null && !TextUtils.isEmpty(guideInfo.getUrl()) && !TextUtils.isEmpty(guideInfo.getPackageName())) {
                Log.i("QfqGuideDownload_d", "intentDownload");
                // 开启下载
                AppCompatDownloadModel downloadModel = new AppCompatDownloadModel(guideInfo.getUrl(), guideInfo.getPackageName(), guideInfo.getUrl(), null, 0,1);
                AppCompatDownloadApkService.intentDownload(context.getApplicationContext(), downloadModel);
            }
        }
    }

    private AppCompatTemplate.GuideInfo getTargetGuideInfo(Context context, boolean checkDownloaded) {
        // 1、引导下载信息列表 2、拿到没有安装的App包名 ==> 通过检测未安装的App包名，判断是否本地已经下载，如果已下载拿下一个；未下载拿出来
        AppCompatTemplate.Download downloadInfo = AppCompatConfigManager.getInstance().getAdConfig().getTemplate().getDownload();
        // A missing or empty list gives null. List order decides: the first entry that passes
        // wins, and entries with no package name or an installed app are skipped.
        if (downloadInfo != null && downloadInfo.getList() != null && downloadInfo.getList().size() != 0) {
            for (AppCompatTemplate.GuideInfo guideInfo : downloadInfo.getList()) {
                if (TextUtils.isEmpty(guideInfo.getPackageName())) {
                    continue;
                }
                if (!AppCompatCommonUtil.hasAppInstalled(context, guideInfo.getPackageName())) {
                    // 寻找一个本地没有下载过的包名
                    Log.i("QfqGuideDownload_d", "尚未安装");
                    // With true, an entry whose APK exists is skipped; with false the test flips
                    // and only such entries are returned. E.g. for [A installed, B with its APK on
                    // disk, C neither], true returns C and false returns B.
                    if (checkDownloaded) {
                        if (isApkExist(context, guideInfo.getPackageName())) {
                            Log.i("QfqGuideDownload_d", "apk已经下载");
                            continue;
                        } else {
                            Log.i("QfqGuideDownload_d", "apk尚未下载");
                        }
                    } else {
                        // 本地找到就返回
                        if (!isApkExist(context, guideInfo.getPackageName())) {
                            continue;
                        }
                    }
                    return guideInfo;
                } else {
                    Log.i("QfqGuideDownload_d", "已经安装");
                }
            }
        }
        return null;
    }

    private boolean isApkExist(Context context, String pkgName) {
        // Looks for "<package>.apk" in the app-specific external Downloads directory; if
        // getExternalFilesDir gives null, java.io.File resolves the bare name against the working
        // directory.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), pkgName + ".apk");
        return AppCompatCommonUtil.isFileExist(file.getAbsolutePath());
    }

    private boolean isValid() {
        if (!isCommonValid()) {
            return false;
        }
        // No null checks here because isCommonValid has already returned false if any link in this
        // chain is null.
        AppCompatTemplate.Download guide = AppCompatConfigManager.getInstance().getAdConfig().getTemplate().getDownload();
        // 时间间隔达标
        if (isIntervalExpired(guide.getInterval())) {
            // 计数器小于弹出次数
            int currentIndex = MMKV.defaultMMKV().decodeInt("GUIDE_TIME_COUNT");
            Log.i("QfqGuideDownload_d", "currentIndex：" + currentIndex);
            // decodeInt returns 0 for a key never written, so with an eject count of 3 the check
            // passes for stored counts 0, 1 and 2.
            if (currentIndex < guide.getEjectCount()) {
                return true;
            }
        }
        return false;
    }

    private boolean isCommonValid() {
        // Each condition re-reads the config through the manager; a missing link or an ad turn of
        // zero or less disables the guide before the on/off switch is read.
        if (AppCompatConfigManager.getInstance().getAdConfig() == null
                || AppCompatConfigManager.getInstance().getAdConfig().getTemplate() == null
                || AppCompatConfigManager.getInstance().getAdConfig().getTemplate().getDownload() == null
                || AppCompatConfigManager.getInstance().getAdConfig().getAdTurn() <= 0) {
            return false;
        }
        boolean enabled = AppCompatConfigManager.getInstance().getAdConfig().getTemplate().getDownload().isOnoff();
        if (!enabled) {
            return false;
        }
        return true;
    }

    // 检测间隔时间
    private static boolean isIntervalExpired(int intervalSeconds) {
        // decodeLong returns 0 when nothing was stored, so the interval counts as expired on first
        // use.
        long lastUpdateTimestamp = MMKV.defaultMMKV().decodeLong("GUIDE_INTERVAL_TIMEOUT");
        // The interval is in seconds and the stored stamp in milliseconds; e.g. 3600 s adds 3 600
        // 000 ms to the last stamp.
        return System.currentTimeMillis() > lastUpdateTimestamp + intervalSeconds * 1000;
    }
}
