/*
 * Static entry points for SDK setup. preInit, init, reloadSdk and checkPermissionRequestState all
 * delegate to the AppCompatConfigManager singleton with their arguments unchanged. initX5
 * separately configures and starts the Tencent X5 web core through QbSdk. isMainProcess lets
 * callers tell whether the current process is the app's default process.
 */
package com.tortaren.sdk.appcompat.tool;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.tortaren.sdk.appcompat.AppCompatConfig;
import com.tortaren.sdk.appcompat.AppCompatInitializeCallback;
import com.tortaren.sdk.appcompat.inner.AppCompatCheckResult;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;

import java.util.HashMap;
import java.util.List;

public class AppCompatCore {

    /**
     * 系统预热，初始化
     *
     * @param application Application
     * @param config 预热配置
     */
    public static void preInit(Application application, AppCompatConfig config) {
        AppCompatConfigManager.getInstance().preInit(application, config);
    }

    /**
     * sdk正式初始化
     *
     * @param application Application
     * @param config 初始化配置
     * @param initializeCallback 回调
     */
    public static void init(Application application, AppCompatConfig config, AppCompatInitializeCallback initializeCallback) {
        AppCompatConfigManager.getInstance().init(application, config, initializeCallback);
    }

    /**
     * 初始化X5内核
     *
     * @param application Application
     */
    public static void initX5(Application application) {
        // The TBS settings are passed to QbSdk before initX5Environment is called, so they are in
        // place when the environment starts up.
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        // Both callbacks are empty, so whether the X5 core or view initialization succeeds is
        // never reported back to the caller.
        QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isSuccess) {
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        QbSdk.initX5Environment(application, callback);
    }

    /**
     * The current process is found by pid in the running-process list. It counts as main only when
     * its name equals the package name, so a process named "com.example:push" for package
     * "com.example" returns false.
     */
    public static boolean isMainProcess(Application application) {
        int pid = android.os.Process.myPid();

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        // A null process list is treated as not being the main process.
        if (runningProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
            if (info.pid == pid) {
                String processName = info.processName;
                String packageName = application.getApplicationInfo().packageName;
                // The answer comes from the first entry whose pid matches, and the loop stops
                // there.
                return packageName.equals(processName);
            }
        }

        // Also false when the current pid is not among the listed running processes, or there is
        // no list.
        return false;
    }

    /**
     * 重新加载sdk
     *
     * @param initializeCallback 回调
     */
    public static void reloadSdk(AppCompatInitializeCallback initializeCallback) {
        AppCompatConfigManager.getInstance().reloadSdk(initializeCallback);
    }

    /**
     * 检查权限请求状态并回调结果
     *
     * @param result 回调
     */
    public static void checkPermissionRequestState(AppCompatCheckResult result) {
        AppCompatConfigManager.getInstance().checkPermissionRequestState(result);
    }

}
