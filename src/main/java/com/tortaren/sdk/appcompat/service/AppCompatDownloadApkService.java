/*
 * Downloads APK files through the system DownloadManager into the app's external Downloads
 * directory and reports progress through local broadcasts. onStartCommand uses disAutoInstall to
 * choose between two paths. downloadApk installs an existing .apk or downloads one and installs
 * it. downloadApkOnly downloads only when the .apk is absent and never installs. Each download
 * writes to "<pkName>.apk.tmp". The completion receiver finds the model by id in downloads,
 * renames the temp file to ".apk" and installs it unless disAutoInstall is set. For visible
 * downloads, a content observer schedules a poll of the download row every two seconds, and the
 * byte counts go through downLoadHandler to become a percentage in a broadcast.
 */
package com.tortaren.sdk.appcompat.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * App端自行实现apk下载功能
 */

public class AppCompatDownloadApkService extends Service {
    private static final String TAG = AppCompatDownloadApkService.class.getSimpleName();

    public static final int HANDLE_DOWNLOAD = 1;
    public static final String EXTRA_APP_INFO = "download_apk_info";
    public static final String ACTION_DOWNLOAD = "qufenqian.sdk.ad:action_download";
    /**
     * Holds only the most recently enqueued id, and progress polling reads this id alone.
     * Completion handling uses the downloads map instead.
     */
    private long downloadId;
    private BroadcastReceiver downLoadBroadcast;
    private DownloadManager downloadManager;
    private DownloadChangeObserver downloadObserver;

    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * This model and the two file fields are replaced by each start command and by each
     * completion. Handler progress is therefore reported on whichever model was set last.
     */
    private AppCompatDownloadModel mDownloadModel;
    private File mApkFile;
    private File mApkTmpFile;
    /**
     * A new executor is created with each DownloadChangeObserver, and close shuts the current one
     * down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture future;
    // Each enqueued download's model by its id, so every completion finds its own files.
    private final Map<Long, AppCompatDownloadModel> downloads = new HashMap<>();

    public static void intentDownload(Context context, AppCompatDownloadModel downloadModel) {
        Intent intent = new Intent(context, AppCompatDownloadApkService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_APP_INFO, downloadModel);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取前台传入的下载参数，
        if (intent != null) {
            String action = intent.getAction();
            // The model is replaced on every command, even while an earlier download is still
            // running.
            mDownloadModel = intent.getParcelableExtra(EXTRA_APP_INFO);

            switch (action) {
                case ACTION_DOWNLOAD:
                    // A disAutoInstall value above 0 chooses the download-only path. Otherwise the
                    // download ends in an install.
                    if (mDownloadModel != null && mDownloadModel.disAutoInstall > 0) {
                        downloadApkOnly();
                    } else {
                        downloadApk();
                    }
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载App方法
     */
    private void downloadApk() {
        String downloadUrl = mDownloadModel.pkUrl;
        // When pkName is empty, it comes from the last URL segment with its last extension
        // removed. For example, ".../game.v2.apk" gives "game.v2.apk" and then "game.v2". A
        // segment with no dot is kept whole.
        if (AppCompatStringUtil.isStringEmpty(mDownloadModel.pkName)) {
            String pkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            pkName = pkName.contains(".") ? pkName.substring(0, pkName.lastIndexOf(".")) : pkName;
            mDownloadModel.pkName = pkName;
        }
        mApkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadModel.pkName + ".apk");
        mApkTmpFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadModel.pkName + ".apk.tmp");
        // Both files must resolve inside the Downloads directory. A pkName containing "../" would
        // fail this check, and the request is then dropped with nothing broadcast.
        if (!isInDownloadDir(mApkFile) || !isInDownloadDir(mApkTmpFile)) {
            return;
        }

        // When installApp reports success for the existing .apk path, nothing is downloaded and
        // progress 100 is broadcast instead.
        if (AppCompatCommonUtil.installApp(getApplicationContext(), mApkFile.getAbsolutePath(), null)) {
            registerBroadcast();
            mDownloadModel.progress = 100;
            sendBroadCast(mDownloadModel);
        } else {
            downloadAction(downloadUrl);
        }
    }

    /**
     * 在本地不存在时，下载好后不进行安装
     */
    private void downloadApkOnly() {
        String downloadUrl = mDownloadModel.pkUrl;
        mApkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadModel.pkName + ".apk");
        if (!isInDownloadDir(mApkFile)) {
            return;
        }
        String destPath = mApkFile.getAbsolutePath();
        // If the .apk already exists, the method returns without a download, an install or a
        // broadcast.
        boolean isFileExits = AppCompatCommonUtil.isFileExist(destPath);
        //不存在则去下载
        if (!isFileExits) {
            mApkTmpFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadModel.pkName + ".apk.tmp");
            if (!isInDownloadDir(mApkTmpFile)) {
                return;
            }
            downloadAction(downloadUrl);
        }
    }

    private boolean isInDownloadDir(File file) {
        File baseDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        try {
            // If external storage is not available, the base becomes the canonical form of an
            // empty path. Adding the separator means the base directory itself, or a sibling such
            // as "Download2", fails the prefix test. An IOException counts as outside.
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载接口
     */
    private void downloadAction(String downloadUrl) {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        // 设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        // Hidden downloads skip the progress observer, so only visible downloads get progress
        // broadcasts before completion.
        if (mDownloadModel.disAutoInstall > 0) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            //开启进度监听（先释放上一次的监听）
            unregisterContentObserver();
            close();
            downloadObserver = new DownloadChangeObserver();
            registerContentObserver();
        }
        request.setAllowedOverRoaming(false);
        // 可见
        request.setVisibleInDownloadsUi(true);
        // 设置下载的路径
        request.setDestinationUri(Uri.fromFile(mApkTmpFile));
        // 设置apk的MIME类型
        request.setMimeType("application/vnd.android.package-archive");
        // 将下载请求加入下载队列
        downloadId = downloadManager.enqueue(request);
        // Keyed by id, so an earlier download's completion still finds its own model after
        // mDownloadModel has moved on.
        downloads.put(downloadId, mDownloadModel);

        // registerBroadcast first removes any earlier receiver, so only one completion receiver is
        // active at a time.
        registerBroadcast();
    }

    /**
     * 下载监听
     */
    private class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver() {
            // Passing the handler means onChange calls are delivered on the handler's thread.
            super(downLoadHandler);
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Each change notification schedules another fixed-rate poll on the same executor, and
            // future keeps only the newest one. close cancels that one, and shutdown stops the
            // remaining periodic tasks from running again.
            if (!scheduledExecutorService.isShutdown()) {
                future = scheduledExecutorService.scheduleAtFixedRate(progressRunnable, 0, 2, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * 注册下载进度监听
     */
    private void registerContentObserver() {
        if (downloadObserver != null) {
            // Observes the app's own downloads URI without descendants, so changes to rows below
            // it are not reported.
            getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), false, downloadObserver);
        }
    }

    /**
     * 解绑下载监听
     */
    private void unregisterContentObserver() {
        if (downloadObserver != null) {
            getContentResolver().unregisterContentObserver(downloadObserver);
        }
    }

    private void close() {
        // Cancels polling and clears queued handler messages, so no stale progress arrives after
        // the final 100.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            if (future != null && !future.isCancelled()) {
                future.cancel(true);
            }
            scheduledExecutorService.shutdown();
        }
        if (downLoadHandler != null) {
            downLoadHandler.removeCallbacksAndMessages(null);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 回调监听器
     */
    public Handler downLoadHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // arg1 is the bytes so far and arg2 the total. The -1 defaults from a missing row, or
            // an unknown total, are dropped.
            if (msg.arg1 < 0 || msg.arg2 <= 0) return;

            // Float division keeps the fraction. For example, 3,000,000 of 12,000,000 bytes gives
            // 0.25 and then 25, while integer division would give 0.
            mDownloadModel.progress = (int) ((msg.arg1 / (float) msg.arg2) * 100);
            //进度可回调给前面
            sendBroadCast(mDownloadModel);
        }
    };
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    private void updateProgress() {
        // The array holds downloaded bytes, total bytes and status. The status travels as the
        // message object, but handleMessage does not read it.
        int[] bytesAndStatus = getBytesAndStatus(downloadId);
        downLoadHandler.sendMessage(downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0],
                bytesAndStatus[1], bytesAndStatus[2]));
    }

    private int[] getBytesAndStatus(long downloadId) {
        // When the query finds no row, the defaults stay, and the handler's negative check
        // discards them.
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The cursor is closed in finally, so it is released even when getColumnIndexOrThrow
            // throws.
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    /**
     * 下载完成的广播
     */
    private class DownLoadBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing id gives -1, which is never a key in downloads.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String action = intent.getAction();

            switch (action) {
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // downloadManager is null until this service instance enqueues something. Ids
                    // this instance did not enqueue are ignored.
                    if (downloads.containsKey(id) && downloadManager != null) {
                        // Paths are rebuilt from the finished download's own pkName because the
                        // shared fields may belong to another download.
                        mDownloadModel = downloads.remove(id);
                        mApkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadModel.pkName + ".apk");
                        mApkTmpFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), mDownloadModel.pkName + ".apk.tmp");
                        // Polling stops before the final state is reported.
                        close();

                        if (mDownloadModel != null && mDownloadModel.disAutoInstall > 0) {
                            mApkTmpFile.renameTo(mApkFile);
                        } else {
                            // Progress 100 is broadcast before the rename and the install.
                            mDownloadModel.progress = 100;
                            sendBroadCast(mDownloadModel);
                            mApkTmpFile.renameTo(mApkFile);
                            AppCompatCommonUtil.installApp(getApplicationContext(), mApkFile.getAbsolutePath(), null);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 注册下载完成的广播接收器
     */
    private void registerBroadcast() {
        // Removing the previous receiver first prevents duplicate completion handling.
        unregisterBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        downLoadBroadcast = new DownLoadBroadcast();
        AppCompatUtil.registerReceiver(this, downLoadBroadcast, filter, false);
    }

    /**
     * 解绑下载广播接收器
     */
    private void unregisterBroadcast() {
        if (downLoadBroadcast != null) {
            unregisterReceiver(downLoadBroadcast);
            downLoadBroadcast = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the observer and receiver that this service registered.
        unregisterContentObserver();
        unregisterBroadcast();
    }

    private void sendBroadCast(AppCompatDownloadModel downloadModel) {
        Intent intent = new Intent();
        // Listeners match this action and read the model from EXTRA_APP_INFO.
        // LocalBroadcastManager delivers only within this process.
        intent.setAction("qufenqian.sdk.ad:action_download_broad_cast");
        intent.putExtra(EXTRA_APP_INFO, downloadModel);
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
