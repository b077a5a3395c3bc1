/*
 * Prepares an ad SDK in the app's main process only, gating its full start on a stored consent
 * flag. attachBaseContext gives each secondary process its own WebView data directory. onCreate
 * then fetches the subclass's config and pre-initializes the SDK. It runs the full init only when
 * the MMKV key "agree" is true, passing the outcome to onSdkInitSuccess or onSdkInitFailed.
 */
package com.adsdk.sdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatConfig;
import com.tortaren.sdk.appcompat.AppCompatInitializeCallback;

public abstract class AdSdkApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // From Android 9, processes cannot share a WebView data directory, so any process not
        // named after the package uses its own name as a suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //解决android9+版本webView被多个进程共用需要设置setDataDirectorySuffix
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (isMainProcess()) {
            AppCompatConfig initConfig = getInitConfig();

            //Sdk预初始化
            AppCompatAdSdk.preInit(this, initConfig);

            //Demo合规逻辑
            MMKV kv = MMKV.defaultMMKV();
            // PrivacyActivity writes this flag once the user agrees; until then only preInit runs.
            if (kv.getBoolean("agree", false)) {
                //sdk 初始化
                AppCompatAdSdk.init(this, initConfig, new AppCompatInitializeCallback() {
                    @Override
                    public void onQfqInitSucceed() {
                        onSdkInitSuccess();
                    }

                    @Override
                    public void onQfqInitFailed(String error) {
                        onSdkInitFailed(error);
                    }
                });
            }

        }
    }

    /**
     * Finds this pid among the running processes. It returns false if the service, the list or the
     * pid is missing, and onCreate then skips all SDK setup.
     */
    private boolean isMainProcess() {
        ActivityManager manager = getSystemService(ActivityManager.class);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    public abstract AppCompatConfig getInitConfig();

    public abstract void onSdkInitSuccess();

    public abstract void onSdkInitFailed(String error);
}
