/*
 * Gathers static helpers that the SDK's inner layer calls. Most forward to the event, config, ad,
 * notch or common utilities, but a few do their own work. That work covers opening a pop window
 * from JSON, checking whether a package is installed, installing a package and reporting the
 * install, and reading the ad config string with an MMKV fallback. It also covers reading turn
 * values with preference fallbacks, hashing a device-info JSON, counting days since registration
 * and sending event reports. The class holds no fields; its state lives in the config manager
 * singleton and in storage.
 */
package com.tortaren.sdk.appcompat.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.AppCompatDialogManager;
import com.tortaren.sdk.appcompat.AppCompatExtVideoDialogManager;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatCsjAdDialogActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPopActivity;
import com.tortaren.sdk.appcompat.imp.AppCompatDialogManagerImp;
import com.tortaren.sdk.appcompat.imp.AppCompatExtVideoDialogManagerImp;
import com.tortaren.sdk.appcompat.inner.entities.AppCompatReinstallInfo;
import com.tortaren.sdk.appcompat.listener.IAppCompatCheckKsAdCallback;
import com.tortaren.sdk.appcompat.listener.IAppCompatReinstallListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPopWindowModel;
import com.tortaren.sdk.appcompat.model.req.AppCompatReqEventReport;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.notchtools.NotchTools;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatNetUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatSharedPreferencesUtils;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatInnerEventUtil {

    /**
     * The read, write and remove helpers pass the Activity straight to the event utility; this
     * class keeps no storage of its own.
     */
    public static void writeData(Activity activity, String key, String value) {
        AppCompatEventUtil.writeData(activity, key, value);
    }

    public static String readData(Activity activity, String key) {
        return AppCompatEventUtil.readData(activity, key);
    }

    public static void removeData(Activity activity, String key) {
        AppCompatEventUtil.removeData(activity, key);
    }

    public static String getToken() {
        return AppCompatEventUtil.getToken();
    }

    /**
     * Signing uses the MD5 utility's network parameter hash, the same routine that signExt ends
     * with.
     */
    public static String sign(String param) {
        return AppCompatMD5Util.netParamMD5(param);
    }

    public static String getMemberId() {
        return AppCompatEventUtil.getMemberId();
    }

    public static void openWechatMicrApp(String id, String partURL) {
        AppCompatEventUtil.openWechatMicrApp(id, partURL);
    }

    public static String getUniqueId() {
        return AppCompatConfigManager.getInstance().getUniqueId();
    }

    public static void launchPluginType(Activity activity, String pluginID) {
        AppCompatEventUtil.launchPluginType(activity, pluginID);
    }

    public static void openWebModuleWithType(int type, String url, String codeId, Activity activity) {
        AppCompatEventUtil.openWebModuleWithType(type, url, codeId, activity);
    }

    public static void openDialogWithType(int type, String codeId, Activity activity, String ext) {
        AppCompatEventUtil.openDialogWithType(type, codeId, activity, ext);
    }

    /**
     * info must be JSON. Any failure, from parsing through starting the activity, is swallowed and
     * no window appears. The fromUrl argument overrides any fromUrl in the JSON. Unlike
     * showPopWindow, no channel or listener is set up here and an empty fromUrl is not refused.
     */
    public static void openExpPopDialog(Activity activity, String fromUrl, String info) {
        try {
            JSONObject object = new JSONObject(info);
            AppCompatPopWindowModel model = new AppCompatPopWindowModel();
            model.jsonToObject(object);
            model.fromUrl = fromUrl;
            Intent intent = new Intent();
            intent.putExtra("ext_popwindow_model", model);
            intent.setClass(activity, AppCompatPopActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void closeDialog(String ext) {
        AppCompatEventUtil.closeDialog(ext);
    }

    public static void downloadApp(Activity activity, String url, String pkgName, String path, String name) {
        AppCompatEventUtil.downloadApp(activity, url, pkgName, path, name);
    }

    public static boolean hasInstall(Activity activity, String pkName, String name) {
        // A package counts as installed only when PackageManager returns info for it. Any
        // exception leaves packageInfo null, which gives false.
        PackageManager manager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(pkName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    public static void updateStatusBarState(Activity activity, boolean isblack, String toolColor, boolean extended) {
        AppCompatCommonUtil.updateStatusBarState(activity, isblack, toolColor, extended);
    }

    public static String getSdkVersion() {
        return AppCompatConfigManager.getInstance().getSDKVersion();
    }

    /**
     * Each call builds a new manager; nothing is cached between calls, and the same holds for
     * createExtVideoDialogManager.
     */
    public static AppCompatDialogManager createDialogManager() {
        return new AppCompatDialogManagerImp();
    }

    /**
     * The dialog type and code id travel as the "type" and "code" extras. Renaming these keys
     * changes what the started activity receives.
     */
    public static void startDialogActivity(Activity activity, int dialogType, String codeId) {
        Intent intent = new Intent();
        intent.putExtra("type", dialogType);
        intent.putExtra("code", codeId);
        intent.setClass(activity, AppCompatCsjAdDialogActivity.class);
        activity.startActivity(intent);
    }

    public static int getNotchHeight(Activity activity) {
        return NotchTools.getFullScreenTools().getNotchHeight(activity.getWindow());
    }

    public static int getStatusHeight(Activity activity) {
        return NotchTools.getFullScreenTools().getStatusHeight(activity.getWindow());
    }

    public static boolean isNotch(Activity activity) {
        return NotchTools.getFullScreenTools().isNotchScreen(activity.getWindow());
    }

    public static AppCompatExtVideoDialogManager createExtVideoDialogManager() {
        return new AppCompatExtVideoDialogManagerImp();
    }

    public static String getAppId() {
        return AppCompatConfigManager.getInstance().getAppId();
    }

    public static String getChannelId() {
        return AppCompatConfigManager.getInstance().getAppChannel();
    }

    public static void reinstallApk(Context context, AppCompatReinstallInfo info, IAppCompatReinstallListener listener) {
        // Info that is missing, or that lacks an app name, path or package name, ends the call.
        // Nothing is installed and the listener is not called.
        if (info == null
                || AppCompatStringUtil.isStringEmpty(info.appName)
                || AppCompatStringUtil.isStringEmpty(info.path)
                || AppCompatStringUtil.isStringEmpty(info.pkName)) {
            return;
        }
        AppCompatCommonUtil.installApp(context, info.path, new IAppCompatReinstallListener() {
            @Override
            public void userInstall(int error) {
                // Only error code 1 sends a report, whose parameter joins path, package and app
                // name with commas. Example: path /a.apk, package p and name N give "/a.apk,p,N".
                // Every code, 1 or not, is then passed to the caller's listener if one was given.
                if (error == 1) {
                    AppCompatEventReporter.create().clone().className("QFQRewardVideoAd").methodName("onInstalled")
                            .platform("csj")
                            .paramValue(String.format("%s,%s,%s", info.path, info.pkName, info.appName))
                            .report();
                }
                if (listener != null) {
                    listener.userInstall(error);
                }
            }
        });
    }

    public static int getVideoCountWithType(int type) {
        return AppCompatAdUtil.getVideoCount(type);
    }

    public static String getAppAdConfigString() {
        try {
            // The config manager's string wins, and only a null or empty one leads to reading the
            // MMKV entry. Any exception from either source returns null.
            String qfqAdConfig = AppCompatConfigManager.getInstance().getAdConfigString();
            if (TextUtils.isEmpty(qfqAdConfig)) {
                qfqAdConfig = MMKV.defaultMMKV().decodeString("QFQ_AD_INFO_367");
            }
            return qfqAdConfig;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getTurn() {
        // Uses the same fallback as isAppOpen but returns the raw value. The config turn comes
        // first, then the "qfq_turn" preference when that is 0, with a default of 0.
        int turn = (AppCompatConfigManager.getInstance().getAdConfig() != null ? AppCompatConfigManager.getInstance().getAdConfig().getTurn() : 0);
        turn = turn == 0 ? AppCompatSharedPreferencesUtils.getInt(AppCompatConfigManager.getInstance().getContext(), "qfq_turn", 0) : turn;
        return turn;
    }

    public static int getAdTurn() {
        // Works like getTurn for the ad turn, with "qfq_ad_turn" as the fallback preference.
        // Example: no config and a stored 3 give 3.
        int turn = (AppCompatConfigManager.getInstance().getAdConfig() != null ? AppCompatConfigManager.getInstance().getAdConfig().getAdTurn() : 0);
        turn = turn == 0 ? AppCompatSharedPreferencesUtils.getInt(AppCompatConfigManager.getInstance().getContext(), "qfq_ad_turn", 0) : turn;
        return turn;
    }

    public static void eventStatistics(String domain, String eventName) {
    }

    public static String signExt(String reqData) {
        // Starts from reqData, or from an empty object when reqData is empty. It then adds device
        // fields whose names begin with an underscore, and put overwrites any keys of the same
        // names.
        JSONObject reqEx = null;
        try {
            if (!AppCompatCommonUtil.isEmptyString(reqData)) {
                reqEx = new JSONObject(reqData);
            } else {
                reqEx = new JSONObject();
            }
            reqEx.put("_oaid", AppCompatConfigManager.getInstance().getOaid());
            reqEx.put("_netstate", AppCompatNetUtil.getConnectName(AppCompatConfigManager.getInstance().getContext().getApplicationContext()));
            reqEx.put("_mac", AppCompatCommonUtil.getMac(AppCompatConfigManager.getInstance().getContext()));
            reqEx.put("_androidId", AppCompatCommonUtil.getAndroidId(AppCompatConfigManager.getInstance().getContext().getApplicationContext()));
            reqEx.put("_brand", Build.MANUFACTURER);
            reqEx.put("_model", Build.MODEL);
            reqEx.put("_system", Build.VERSION.RELEASE);
            // A null member id becomes "" so the key is still present, since JSONObject.put with
            // null would remove it.
            reqEx.put("_memberId", AppCompatEventUtil.getMemberId() == null ? "" : AppCompatEventUtil.getMemberId());
            reqEx.put("_resolution", AppCompatDisplayUtil.getScreenPixels(AppCompatConfigManager.getInstance().getContext().getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return AppCompatMD5Util.netParamMD5(reqEx);
    }

    public static void trackLiveState(Context ctx) {
    }

    public static void reloadAdConfig() {
        AppCompatConfigManager.getInstance().reloadAdConfig(true);
    }

    private static boolean isIntervalExpired() {
        long expiredTime = MMKV.defaultMMKV().decodeLong("NORMAL_INTERVAL_TIMEOUT");
        long currentTime = System.currentTimeMillis();
        return currentTime > expiredTime;
    }

    /**
     * 使用天数
     */
    public static int getUserRegisterDay() {
        // Days counted from the registration timestamp come first. A result of 0 or less falls
        // back to the config's day value, for example a registration earlier today. With no ad
        // config the result is 0.
        long day = 0;
        if (AppCompatConfigManager.getInstance().getAdConfig() != null) {
            day = getRegisterDay(AppCompatConfigManager.getInstance().getAdConfig().getRegister_time());
            if (day <= 0) {
                day = AppCompatConfigManager.getInstance().getAdConfig().getDay();
            }
        }
        return (int) day;
    }


    /**
     * 注册时间，按 pattern 格式化
     */
    public static String getRegisterDay(String pattern) {
        if (AppCompatConfigManager.getInstance().getAdConfig() != null) {
            // register is read as milliseconds since the epoch, as Date expects. An invalid
            // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
            // Without an ad config the result is null.
            long register = AppCompatConfigManager.getInstance().getAdConfig().getRegister_time();
            Date date = new Date(register);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format(date);
        }
        return null;
    }

    private static long getRegisterDay(long register) {
        // Formatting to yyyy-MM-dd and parsing it back cuts the timestamp to midnight of its day
        // in the default time zone. Days are then counted from that midnight.
        Date date = new Date(register);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = format.format(date);
        long regInterval = 0;
        long regTime = 0;
        try {
            regTime = format.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            regTime = 0;
        }
        // A day start at or before the epoch, or a failed parse, leaves the result at 0.
        if (regTime > 0) {
            long currentTime = System.currentTimeMillis();
            // Integer division drops partial days, and abs turns a future registration into a
            // positive count. Example: a registration at 18:00 two days ago is counted from that
            // day's midnight. Checked at 09:00 today, 57 hours have passed, which gives 2 days.
            regInterval = Math.abs((currentTime - regTime) / 1000 / 86400);
        }
        return regInterval;
    }

    /**
     * 获取穿山甲指定的广告位id
     */
    public static String getCsjId(){
        return AppCompatAdUtil.getChannelAdId("csj");
    }

    /**
     * 用户是否确认过广告弹窗
     */
    public static boolean isAdPopConfirm() {
        return AppCompatEventUtil.isAdPopConfirm();
    }

    /**
     * 获取渠道类型
     */
    public static String getPromotionPlatform() {
        return AppCompatEventUtil.getPromotionPlatform();
    }

    /**
     * 数据上报
     *
     * @param code 广告位code
     * @param codeId 广告位id
     * @param className 类名
     * @param methodName 方法名
     * @param platform  广告平台信息
     */
    public static void reportEvent(String code,String codeId,String className,String methodName,String platform){
        // Only the code, code id, class, method and platform are filled in. Both upload callbacks
        // are null, so the outcome never reaches the caller.
        AppCompatReqEventReport reqEventReport = new AppCompatReqEventReport();
        reqEventReport.setCode(code);
        reqEventReport.setCodeId(codeId);
        reqEventReport.setClassName(className);
        reqEventReport.setMethodName(methodName);
        reqEventReport.setPlatform(platform);
        AppCompatApiManager.getInstance().uploadUserEvent(reqEventReport,null,null);
    }

    /**
     * 检测快手广告类型回调注册
     */
    public static void setCheckKsAdCallback(IAppCompatCheckKsAdCallback callback){
        // The callback is stored on the config manager singleton rather than in this class.
        AppCompatConfigManager.getInstance().setCheckKsAdCallback(callback);
    }
}
