/*
 * Decides whether a given package was used recently by querying UsageStatsManager. When usage
 * access is missing, it shows a dialog that opens the system usage-access settings. isAppRunning
 * returns a boolean over a fixed 10-second window, while checkIsAppRunning uses a window in
 * seconds from AppCompatRunningInfo and passes a state code to the IAppCompatRunningCheck
 * callback. Both report the result to AppCompatEventReporter with actionId and taskId parsed from
 * a JSON options string.
 */
package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.tortaren.sdk.appcompat.listener.IAppCompatRunningCheck;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatRunningInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatRunningAppCheck {
    private final static int RunningStateError = -1;//出错或不能进行检测
    private final static int RunningStateNoPermission = 0;//无权限
    private final static int RunningStateRunning = 1;//运行中
    private final static int RunningStateNoRunning = 2;//未运行
    /**
     * Only with this code is the settings screen started for a result; any other code starts it
     * plainly.
     */
    public static final int REQUEST_CODE_RUNNING = 17;

    /**
     * Returns true only when packageName has a usage entry last used within the past 10 seconds. A
     * null or empty stats list counts as not running.
     */
    public static boolean isAppRunning(final Activity mActivity, String packageName, String opt) {
        long ts = System.currentTimeMillis();//获取当前时间
        UsageStatsManager usageStatsManager = (UsageStatsManager) mActivity.getSystemService(Context.USAGE_STATS_SERVICE);
        //获取最近10秒的轨迹
        List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 10000,  ts);
        // Without usage access the query returns no stats, so an empty list is where the
        // permission is checked.
        if (null == queryUsageStats || queryUsageStats.size() == 0) {
            if (!hasAppStatePermission(mActivity)) {
                showNormalDialog(mActivity);
            }
            return false;
        }
        // The list is non-empty here, so the loop always replaces this value: each non-matching
        // entry sets 2, and a match inside the window sets 1 and stops.
        int state = RunningStateNoPermission;
        for (UsageStats us : queryUsageStats){
            // The daily bucket also lists apps used earlier today; only use within the window counts.
            if (packageName.equals(us.getPackageName()) && us.getLastTimeUsed() >= ts - 10000) {
                state = RunningStateRunning;
                break;
            }
            state = RunningStateNoRunning;
        }
        try {
            // If opt is not JSON, the trace is printed, no report is sent, and the result is still
            // returned.
            JSONObject jsonObject = new JSONObject(opt);
            AppCompatEventReporter.create().actionId(jsonObject.optString("actionId"))
                    .taskId(jsonObject.optString("taskId"))
                    .className("QFQ2019")
                    .methodName("hasRunning")
                    .paramValue(packageName)
                    .returnValue(state == RunningStateRunning ? "1" : "0")
                    .report();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state == RunningStateRunning ? true : false;

    }

    /**
     * Checks the usage-stats app-op for this app's own uid and package, and only MODE_ALLOWED
     * counts. If its own package cannot be found it answers true, so no dialog is shown.
     */
    private static boolean hasAppStatePermission(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, appInfo.uid, appInfo.packageName)
                    == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    //一个普通的对话框，根据需要自行调整
    public static void showNormalDialog(final Activity activity) {
        // Neither button re-runs the check: the positive one opens the usage-access settings and
        // the negative one only dismisses.
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(activity);
        normalDialog.setMessage(AppCompatConfigManager.getInstance().getAppName() + "需要获取您的运行状态\n点击确认后，找到" + AppCompatConfigManager.getInstance().getAppName() + "-允许查看使用情况");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        activity.startActivity(intent);
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    //一个普通的对话框，根据需要自行调整
    public static void showNormalDialog(final AppCompatRunningInfo info, final IAppCompatRunningCheck check, final int requestCode) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(check.getCurrentActivity());
        normalDialog.setMessage(AppCompatConfigManager.getInstance().getAppName() + "需要获取您的运行状态\n点击确认后，找到" + AppCompatConfigManager.getInstance().getAppName() + "-允许查看使用情况");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Starting from the fragment delivers the result to the fragment's
                        // onActivityResult instead of the activity's.
                        if (requestCode == REQUEST_CODE_RUNNING) {
                            if (check.getCurrentFragment() != null) {
                                check.getCurrentFragment().startActivityForResult(intent, requestCode);
                            } else {
                                check.getCurrentActivity().startActivityForResult(intent, requestCode);
                            }
                        } else {
                            check.getCurrentActivity().startActivity(intent);
                        }
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining answers the callback with state 0; accepting opens settings
                        // without calling back from here.
                        check.callbackAction(info.callback, RunningStateNoPermission);
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Answers through check.callbackAction with -1 when the usage service is unavailable, 1 if any
     * event for info.pkgName falls in the last info.timestamp seconds, and 2 otherwise. Without
     * usage access it shows the dialog and returns without answering here.
     */
    public static void checkIsAppRunning(AppCompatRunningInfo info, IAppCompatRunningCheck check) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) check.getCurrentActivity().getSystemService(Context.USAGE_STATS_SERVICE);
        if (usageStatsManager == null) {
            check.callbackAction(info.callback, RunningStateError);
            return;
        }
        if (!hasAppStatePermission(check.getCurrentActivity())) {
            showNormalDialog(info, check, REQUEST_CODE_RUNNING);
            return;
        }

        long ts = System.currentTimeMillis();//获取当前时间
        //和当前时间向前偏多少
        UsageEvents usageEvents = usageStatsManager.queryEvents(ts - info.timestamp*1000, ts);
        // info.timestamp is in seconds and is scaled to milliseconds: a value of 60 queries events
        // from the last 60000 ms. Any event type for the package counts as use.
        boolean appRecentlyUse = false;
        if (usageEvents != null) {
            UsageEvents.Event currentEvent = new UsageEvents.Event();
            while (usageEvents.hasNextEvent()) {
                // 逐个遍历
                usageEvents.getNextEvent(currentEvent);
                if (currentEvent.getPackageName().equals(info.pkgName)) {
                    appRecentlyUse = true;
                    break;
                }
            }
        }
        int state = appRecentlyUse ? RunningStateRunning : RunningStateNoRunning;
        // state is 1 or 2 here, so the report is sent every time; a non-JSON info.opt skips only
        // the report.
        if (state > RunningStateNoPermission) {
            try {
                JSONObject jsonObject = new JSONObject(info.opt);
                AppCompatEventReporter.create().actionId(jsonObject.optString("actionId"))
                        .taskId(jsonObject.optString("taskId"))
                        .className("QFQ2019")
                        .methodName("checkIsAppRunning")
                        .paramValue(info.pkgName)
                        .returnValue(state == RunningStateRunning ? "1" : "2")
                        .report();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        check.callbackAction(info.callback, state);
    }

    public interface IQFQRunningCheck {

        //获取当前的Activity
        Activity getCurrentActivity();

        //获取当前的fragment
        Fragment getCurrentFragment();

        //处理返回事件
        void callbackAction(String callback, int result);
    }
}
