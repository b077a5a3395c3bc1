/*
 * Decides whether this install is a risk device or risk user and, when it is, reports it to the
 * backend, logs a risk_event to analytics and opens one of the AppCompatRiskActivity pages. Two
 * paths run independently. checkUserRisk initialises the SecurityDevice SDK, gathers local probes
 * (root, hook stack, emulator, Xposed, accessibility, charging, USB debugging, Wi-Fi) and asks the
 * server through needCheckRisk and then checkRisk. checkRiskDevice asks the server about a stable
 * device key, then about how many days the device has exceeded ad limits. Results are kept in MMKV
 * so the cache and today queries answer without the network, thresholds come from the ad config's
 * RiskIndicator, and delayed steps run on a main-looper Handler.
 */
package com.tortaren.sdk.appcompat.risk;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.accessibility.AccessibilityManager;

import com.snail.antifake.jni.EmulatorDetectUtil;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatDeviceInfo;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.outer.net.AppCompatVolleyError;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEncryptUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import net.security.device.api.SecurityDevice;
import net.security.device.api.SecurityInitListener;
import net.security.device.api.SecurityToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its only mutable fields are riskDays and startRiskCheck, both written from network callbacks;
 * every durable result lives in MMKV, so a fresh instance still sees earlier verdicts and flags.
 */
public class AppCompatRiskManagerImpl implements AppCompatRiskManager {
    /**
     * MMKV key for the server's risk-user verdict: checkRiskByServer writes it when the user is
     * flagged, and the three-argument checkUserRisk reads it to skip the SDK round trip.
     */
    private static final String CHECK_KEY = "check_risk";
    /**
     * Bound to the main looper, so each postDelayed below runs its delayed step on the UI thread
     * whatever thread scheduled it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Last day count returned by RiskDeviceDaysAdd or RiskDeviceDaysCheck; the same value is
     * persisted as AD_RISK_TIMES, which survives a restart while this field does not.
     */
    private int riskDays = 0;
    /**
     * Guards checkRiskDevice against overlapping runs. Both network listeners reset it, and so
     * does a run that finds no risk indicator yet.
     */
    private boolean startRiskCheck = false;

    //检测风险信息
    @Override
    public void checkUserRisk(Context context, String duid) {
        // Debug builds of the host app skip the check entirely, with no callback at all.
        if (AppCompatConfigManager.getInstance().isAppToDebug()) {
            return;
        }
        // Default reaction: only a RISK_USER verdict opens the risk page; NORMAL_USER and UNKNOWN
        // are ignored.
        checkUserRisk(context, duid, new RiskCallback() {
            @Override
            public void callback(int type) {
                if (type == RiskCallback.RISK_USER) {
                    AppCompatRiskActivity.checkFromAli(context);
                }
            }
        });
    }

    @Override
    public void checkUserRisk(Context context, String duid, RiskCallback callback) {
        // A null context returns silently and, unlike an empty duid, gives the callback nothing.
        if (context == null || AppCompatConfigManager.getInstance().isAppToDebug()) {
            return;
        }
        // duid is the identifier handed to SecurityDevice.init, so without it the flow cannot
        // start and UNKNOWN is reported instead.
        if (TextUtils.isEmpty(duid)) {
            if (callback != null) {
                callback.callback(RiskCallback.UNKNOWN);
            }
            return;
        }
        // The SDK receives the application context, while the caller's context is still captured
        // for the later onSdkInitSuccess step.
        Context appContext = context.getApplicationContext();
        // A cached value of 1 short-circuits the flow: the callback receives it at once and the
        // SDK is never initialised. decodeInt gives 0 for an absent key, so a first run falls
        // through.
        int riskType = MMKV.defaultMMKV().decodeInt(CHECK_KEY);
        if (riskType == 1) {
            if (callback != null) {
                callback.callback(riskType);
            }
            return;
        }
        // 初始化
        SecurityDevice.getInstance().init(appContext, duid, new SecurityInitListener() {
            @Override
            public void onInitFinish(int code) {
                // Only init code 10000 continues; any other code ends the flow with UNKNOWN.
                if (code == 10000) {
                    // Waits 2000 ms on the main thread after a successful init before collecting
                    // device data and querying the server.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSdkInitSuccess(context, callback);
                        }
                    }, 2000);
                } else {
                    if (callback != null) {
                        callback.callback(RiskCallback.UNKNOWN);
                    }
                }
            }
        });
    }

    @Override
    public void reportRiskDevice(boolean showExitNow, String reason, String desc) {
        // Once a RiskDeviceCollect report has succeeded this flag blocks every further report; the
        // only remaining effect is the cached risk page when showExitNow is set.
        boolean hadReport = MMKV.defaultMMKV().decodeBool("had_report_risk_device2", false);
        if (hadReport) {
            if (showExitNow) {
                AppCompatRiskActivity.checkFromCache(AppCompatConfigManager.getInstance().getContext());
            }
            return;
        }
        // Each identifier that comes back null is replaced with an empty string so its key is
        // always present; a JSONException stops filling, but the partly filled object is still
        // used below.
        Context context = AppCompatConfigManager.getInstance().getContext();
        JSONObject jsonObject = new JSONObject();
        try {
            String androidId = AppCompatCommonUtil.getAndroidId(context);
            if (androidId == null) androidId = "";
            jsonObject.put("androidid", androidId);

            String oaid = AppCompatConfigManager.getInstance().getOaid();
            if (oaid == null) oaid = "";
            jsonObject.put("oaid", oaid);

            String mac = AppCompatCommonUtil.getMac(context);
            if (mac == null) mac = "";
            jsonObject.put("mac", mac);

            jsonObject.put("model", Build.MODEL);
            jsonObject.put("manufacturer", Build.MANUFACTURER);
            String fingerprint = Build.FINGERPRINT;
            if (fingerprint == null) fingerprint = "";
            jsonObject.put("fingerprint", fingerprint);
            //生成设备串号
            jsonObject.put("device_key", getDeviceKey(androidId, mac, oaid, Build.FINGERPRINT));
            // tag carries the reason string, which later decides both the day-counting branch
            // below and which page openRiskActivity opens.
            jsonObject.put("tag", reason);
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the three ad-volume reasons (too many displays, too high a click rate, too many
        // clicks) go through day counting, and only when the indicator sets a positive day limit;
        // any other reason, or a missing or zero limit, is reported at once. Example: limit 3 with
        // the click-rate reason goes to reportRiskDeviceDays with daysMax 3.
        AppCompatTemplate.RiskIndicator riskIndicator = getRiskIndicator();
        if (riskIndicator != null && riskIndicator.getLimit() > 0
                && ("广告展示次数过多".equals(reason) || "点击率过高".equals(reason) || "广告点击次数过多".equals(reason))) {
            reportRiskDeviceDays(jsonObject, showExitNow, reason, desc, riskIndicator.getLimit());
            return;
        }
        reportRiskDevice(jsonObject, showExitNow, reason, desc);
    }

    /**
     * Posts one more risk day to the server and makes the full report only once the server's
     * running count reaches daysMax. Example: daysMax 3 and a returned days of 2 give no report,
     * at most the today page; days 3 leads to reportRiskDevice with the same payload.
     */
    private void reportRiskDeviceDays(JSONObject jsonObject, boolean showExitNow,
                                      String reason, String desc, int daysMax) {
        // isBlock is false in this day-counting stage and true in reportRiskDevice, which tells
        // the two stages apart in the analytics events.
        uploadToSensor(jsonObject, showExitNow, false);
        AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, "RiskDeviceDaysAdd", jsonObject,
                new AppCompatResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) return;
                        //获取天数，跳转页面
                        JSONObject model = response.optJSONObject("model");
                        if (model == null) return;
                        riskDays = model.optInt("days");
                        // AD_RISK_TIMES is read back by checkRiskDeviceDays when it builds its
                        // desc text.
                        MMKV.defaultMMKV().encode("AD_RISK_TIMES", riskDays);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                        // Marks today as a risk day under a key built from the local date, which
                        // isRiskDeviceToday reads; Locale.US keeps the digits ASCII so every
                        // writer and reader builds the same key.
                        String key = "AD_RISK_TODAY:" + dateFormat.format(System.currentTimeMillis());
                        MMKV.defaultMMKV().encode(key, true);
                        // The comparison uses the count the server just returned, not a local
                        // tally, so the server decides when the limit is crossed.
                        if (riskDays >= daysMax) {
                            reportRiskDevice(jsonObject, showExitNow, reason, desc);
                        } else if (showExitNow) {
                            AppCompatRiskActivity.checkFromToday(AppCompatConfigManager.getInstance().getContext());
                        }
                    }
                },
                new AppCompatResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(AppCompatVolleyError error) {
                        // A failed day-count request only logs a warning; nothing is persisted and
                        // no page opens.
                        uploadWarningMessage("上报接口请求失败[4]:" + error.getMessage(), reason, desc);
                    }
                });
    }

    /**
     * Shallow copy: top-level keys are copied one by one and nested JSON values are shared. A null
     * source gives an empty object, and a key whose value cannot be read is dropped.
     */
    private JSONObject copyJson(JSONObject src) {
        JSONObject newJson = new JSONObject();
        if (src == null) return newJson;
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                newJson.put(key, src.get(key));
            } catch (Exception ignored) {
            }
        }
        return newJson;
    }

    /**
     * The analytics event is built from a copy, so the extra showExitNow, isBlock and err_code
     * fields never reach the payload the caller posts to the server right afterwards.
     */
    private void uploadToSensor(JSONObject jsonObject, boolean showExitNow, boolean isBlock) {
        JSONObject newJson = copyJson(jsonObject);
        try {
            newJson.put("showExitNow", showExitNow);
            newJson.put("isBlock", isBlock);
            // err_code is one random UUID created on first use and stored in MMKV, so every
            // risk_event from this install carries the same value until storage is cleared.
            String errCode = MMKV.defaultMMKV().decodeString("RISK_ERR_CODE");
            if (TextUtils.isEmpty(errCode)) {
                errCode = UUID.randomUUID().toString();
                MMKV.defaultMMKV().encode("RISK_ERR_CODE", errCode);
            }
            newJson.put("err_code", errCode);
        } catch (Exception ignored) {
        }
        AppCompatSensorsUtil.track("risk_event", newJson);
    }

    /**
     * Final report: posts to RiskDeviceCollect and, on status 0, sets had_report_risk_device2 so
     * the public reportRiskDevice never posts again, then opens the page for the reason when
     * showExitNow is set.
     */
    private void reportRiskDevice(JSONObject jsonObject, boolean showExitNow, String reason, String desc) {
        uploadToSensor(jsonObject, showExitNow, true);
        AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, "RiskDeviceCollect", jsonObject,
                new AppCompatResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getInt throws JSONException when status is missing or not numeric,
                            // which becomes warning [2] in the catch; a non-zero status becomes
                            // warning [1].
                            if (response.getInt("status") == 0) {
                                MMKV.defaultMMKV().encode("had_report_risk_device2", true);
                                if (showExitNow) {
                                    openRiskActivity(AppCompatConfigManager.getInstance().getContext(), reason);
                                }
                            } else {
                                uploadWarningMessage("上报接口请求失败[1]:" + response, reason, desc);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uploadWarningMessage("上报接口请求失败[2]:" + e.getMessage(), reason, desc);
                        }
                    }
                },
                new AppCompatResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(AppCompatVolleyError error) {
                        uploadWarningMessage("上报接口请求失败[3]:" + error.getMessage(), reason, desc);
                    }
                });
    }

    /**
     * Warnings go to the InsertTrackDB log endpoint with no listeners, so the outcome of this
     * upload is not seen here. For the device-check errors reason and desc are null, and Android's
     * JSONObject.put removes a key given null, so those keys are simply absent.
     */
    private void uploadWarningMessage(String message, String reason, String desc) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", message);
            jsonObject.put("reason", reason);
            jsonObject.put("desc", desc);
        } catch (Exception ignored) {
        }
        AppCompatApiManager.getInstance().uploadLog("InsertTrackDB", jsonObject, null, null);
    }

    //页面加载完成后，检测一次设备风险
    @Override
    public void checkRiskDevice() {
        // Only one check runs at a time, and debug builds never run it.
        if (startRiskCheck || AppCompatConfigManager.getInstance().isAppToDebug()) {
            return;
        }
        startRiskCheck = true;
        // The indicator is read only when this runnable fires 3000 ms later, so ad config that
        // arrives during the delay is used.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppCompatTemplate.RiskIndicator riskIndicator = getRiskIndicator();
                if (riskIndicator == null) {
                    startRiskCheck = false;
                    return;
                }
                Context context = AppCompatConfigManager.getInstance().getContext();
                // Same null-to-empty defaults as reportRiskDevice, so both paths feed getDeviceKey
                // identical inputs on its first call.
                String androidId = AppCompatCommonUtil.getAndroidId(context);
                if (androidId == null) androidId = "";
                String mac = AppCompatCommonUtil.getMac(context);
                if (mac == null) mac = "";
                String oaid = AppCompatConfigManager.getInstance().getOaid();
                if (oaid == null) oaid = "";
                String fingerprint = Build.FINGERPRINT;
                if (fingerprint == null) fingerprint = "";
                String deviceKey = getDeviceKey(androidId, mac, oaid, fingerprint);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("device_key", deviceKey);
                    // exitNow forwards the indicator's isShowExitNow flag; this same JSON is later
                    // reused as the request body for RiskDeviceDaysCheck.
                    jsonObject.put("exitNow", riskIndicator.isShowExitNow());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppCompatApiManager.getInstance().getAppCompatDataWithPath(null, "RiskDeviceCheck", jsonObject,
                        new AppCompatResponse.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Cleared before the result is handled, so a later checkRiskDevice
                                // can run again even when the handling below opens a page.
                                startRiskCheck = false;
                                //1.有风险，判断是否显示退出页面
                                if (response != null) {
                                    JSONObject model = response.optJSONObject("model");
                                    if (model != null) {
                                        boolean hasRisk = model.optBoolean("hasRisk");
                                        // A positive verdict is cached for isRiskDeviceByCache and
                                        // ends here, skipping the day check; a negative one clears
                                        // the cache and falls through to it.
                                        if (hasRisk) {
                                            MMKV.defaultMMKV().encode("is_risk_device", true);
                                            AppCompatRiskActivity.checkFromRemote(AppCompatConfigManager.getInstance().getContext());
                                            return;
                                        } else {
                                            MMKV.defaultMMKV().encode("is_risk_device", false);
                                        }
                                    }
                                }
                                //2.检测广告展示次数是否超过风控
                                checkRiskDeviceDays(jsonObject);
                            }
                        },
                        new AppCompatResponse.ErrorListener() {
                            @Override
                            public void onErrorResponse(AppCompatVolleyError error) {
                                startRiskCheck = false;
                                // On a network error the day check still runs with the same
                                // payload, and the previous is_risk_device value is left
                                // untouched.
                                checkRiskDeviceDays(jsonObject);
                                uploadWarningMessage("设备检测接口请求失败[1]:" + error.getMessage(), null, null);
                            }
                        });
            }
        }, 3000);
    }

    @Override
    public boolean isSplashDisplayOver() {
        AppCompatTemplate.RiskIndicator riskIndicator = getRiskIndicator();
        // A splash limit of 0 means no limit. Otherwise today's splash displays counted in SQLite
        // are compared with it: limit 5 and count 5 returns true, count 4 returns false.
        if (riskIndicator == null || riskIndicator.getSplashLimit() == 0) {
            return false;
        }
        String[] todayTimeArr = getTodayTime();
        long count = AppCompatSqliteManager.getInstance()
                .getSplashDisplayCount(todayTimeArr[0], todayTimeArr[1]);
        return count >= riskIndicator.getSplashLimit();
    }

    @Override
    public boolean isFeedDisplayOver() {
        AppCompatTemplate.RiskIndicator riskIndicator = getRiskIndicator();
        // Same rule as the splash check, using the feed limit and the feed display count.
        if (riskIndicator == null || riskIndicator.getFeedLimit() == 0) {
            return false;
        }
        String[] todayTimeArr = getTodayTime();
        long count = AppCompatSqliteManager.getInstance()
                .getFeedDisplayCount(todayTimeArr[0], todayTimeArr[1]);
        return count >= riskIndicator.getFeedLimit();
    }

    /**
     * Returns the first and last millisecond of the current local day as decimal strings, the form
     * the SQLite count queries take. Example: at 14:30 local time start is that day's 00:00:00.000
     * and end its 23:59:59.999, 86399999 ms apart on a day without a clock change.
     */
    private String[] getTodayTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        long timeMillis = System.currentTimeMillis();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String startTime = String.valueOf(calendar.getTimeInMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        String endTime = String.valueOf(calendar.getTimeInMillis());
        return new String[]{startTime, endTime};
    }

    /**
     * Asks the server how many days this device has exceeded the ad limit. A zero limit skips the
     * request; a result only acts when the server's updateTime falls on today's local date and the
     * indicator wants the exit page.
     */
    private void checkRiskDeviceDays(JSONObject jsonObject) {
        AppCompatTemplate.RiskIndicator riskIndicator = getRiskIndicator();
        if (riskIndicator == null) return;
        if (riskIndicator.getLimit() != 0) {
            AppCompatApiManager.getInstance().getAppCompatDataWithPath(null, "RiskDeviceDaysCheck", jsonObject,
                    new AppCompatResponse.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response == null) return;
                            //获取天数，判断是否显示退出页面
                            JSONObject model = response.optJSONObject("model");
                            if (model == null) return;
                            // The count is stored before the today and showExitNow checks, so
                            // AD_RISK_TIMES stays current even when nothing is shown.
                            riskDays = model.optInt("days");
                            MMKV.defaultMMKV().encode("AD_RISK_TIMES", riskDays);
                            long updateTime = model.optLong("updateTime");
                            boolean isToday = DateUtils.isToday(updateTime);
                            if (!isToday) return;
                            if (!riskIndicator.isShowExitNow()) {
                                return;
                            }
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            String key = "AD_RISK_TODAY:" + dateFormat.format(System.currentTimeMillis());
                            MMKV.defaultMMKV().encode(key, true);
                            // Example: limit 3 and days 4 report with desc "riskTimes:4 limit:3"
                            // and open the remote page; days 2 opens only the today page.
                            // riskTimes is read back from the value written just above, so it
                            // equals riskDays.
                            if (riskDays >= riskIndicator.getLimit()) {
                                int riskTimes = MMKV.defaultMMKV().decodeInt("AD_RISK_TIMES");
                                String desc = String.format(Locale.getDefault(), "riskTimes:%d limit:%d", riskTimes, riskIndicator.getLimit());
                                // Goes through the public reportRiskDevice, so the
                                // had_report_risk_device2 check applies, and with a positive limit
                                // this reason passes through reportRiskDeviceDays, posting the day
                                // count once more before any final report.
                                reportRiskDevice(true, "广告展示次数过多", desc);
                                AppCompatRiskActivity.checkFromRemote(AppCompatConfigManager.getInstance().getContext());
                            } else {
                                AppCompatRiskActivity.checkFromToday(AppCompatConfigManager.getInstance().getContext());
                            }
                        }
                    },
                    new AppCompatResponse.ErrorListener() {
                        @Override
                        public void onErrorResponse(AppCompatVolleyError error) {
                            // Errors only log a warning; the today flag and the cached count stay
                            // as they were.
                            uploadWarningMessage("设备检测接口请求失败[2]:" + error.getMessage(), null, null);
                        }
                    });
        }
    }

    @Override
    public boolean isRiskDeviceByCache(boolean reportNow) {
        // Reads the verdict cached by checkRiskDevice, false when absent. With reportNow the
        // cached risk page opens 2000 ms later on the main thread, while the boolean returns at
        // once.
        boolean isRiskDevice = MMKV.defaultMMKV().decodeBool("is_risk_device", false);
        if (isRiskDevice && reportNow) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppCompatRiskActivity.checkFromCache(AppCompatConfigManager.getInstance().getContext());
                }
            }, 2000);
        }
        return isRiskDevice;
    }

    @Override
    public boolean isRiskDeviceToday() {
        // Looks up the AD_RISK_TODAY key for the current local date, written by the day-count
        // paths; a flag set on an earlier date has a different key and is not seen. A hit
        // schedules the today page 2000 ms later.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String key = "AD_RISK_TODAY:" + dateFormat.format(System.currentTimeMillis());
        boolean isToday = MMKV.defaultMMKV().decodeBool(key);
        if (isToday) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppCompatRiskActivity.checkFromToday(AppCompatConfigManager.getInstance().getContext());
                }
            }, 2000);
        }
        return isToday;
    }

    /**
     * Walks ad config, then template, then RiskIndicator and returns null if any link is missing;
     * callers treat null as no risk rules.
     */
    private AppCompatTemplate.RiskIndicator getRiskIndicator() {
        AppCompatTemplate.RiskIndicator riskIndicator = null;
        AppCompatAdConfig.AdConfigModel adConfigModel = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfigModel != null) {
            AppCompatTemplate template = adConfigModel.getTemplate();
            if (template != null) {
                riskIndicator = template.getRiskIndicator();
            }
        }
        return riskIndicator;
    }

    /**
     * The first key computed is stored as risk_device_key and returned on every later call, so
     * later changes to the identifiers never change it. That first computation hashes the OAID
     * when it is non-empty and not the all-zero string, otherwise the concatenation androidId +
     * fingerprint + mac.
     */
    private String getDeviceKey(String androidId, String mac, String oaid, String fingerprint) {
        String deviceKey = MMKV.defaultMMKV().decodeString("risk_device_key");
        if (!TextUtils.isEmpty(deviceKey)) {
            return deviceKey;
        }
        String signature;
        if (!TextUtils.isEmpty(oaid) && !"00000000-0000-0000-0000-000000000000".equals(oaid)) {
            signature = AppCompatMD5Util.md5(oaid);
        } else {
            signature = AppCompatMD5Util.md5(androidId + fingerprint + mac);
        }
        MMKV.defaultMMKV().encode("risk_device_key", signature);
        return signature;
    }

    /**
     * Device probing runs on a new thread, away from the main thread that posted this step, since
     * it reads files, queries PackageManager and uses reflection.
     */
    private void onSdkInitSuccess(Context context, RiskCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppCompatDeviceInfo deviceInfo = getDeviceInfo(context);
                AppCompatApiManager.getInstance().needCheckRisk(deviceInfo,
                        new AppCompatResponse.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // isImplement in this response decides whether the server check
                                // runs at all; false or a missing model ends with UNKNOWN.
                                JSONObject model = response.optJSONObject("model");
                                if (model != null && model.optBoolean("isImplement")) {
                                    int checkTime = -1;
                                    // checkTime caps how many server checks run: with serverTime 3
                                    // and a stored count of 1 the check runs and a success stores
                                    // 2; once the stored count reaches 3 this returns with no
                                    // callback. A serverTime of -1 or absent means no cap, so
                                    // checkTime stays -1 and nothing is counted.
                                    int serverTime = model.optInt("checkTime", -1);
                                    if (serverTime > -1) {
                                        checkTime = MMKV.defaultMMKV().decodeInt("checkTime", 0);
                                        if (checkTime >= serverTime) {
                                            return;
                                        }
                                    }
                                    checkRiskByServer(callback, checkTime);
                                } else {
                                    if (callback != null) {
                                        callback.callback(RiskCallback.UNKNOWN);
                                    }
                                }
                            }
                        },
                        new AppCompatResponse.ErrorListener() {
                            @Override
                            public void onErrorResponse(AppCompatVolleyError error) {
                                if (callback != null) {
                                    callback.callback(RiskCallback.UNKNOWN);
                                }
                            }
                        });
            }
        }).start();
    }

    /**
     * Sends the SecurityDevice token to the server. Only status 0 with a model yields a verdict;
     * any other response, or a network error, yields UNKNOWN.
     */
    private void checkRiskByServer(RiskCallback callback, int checkTime) {
        SecurityToken securityToken = SecurityDevice.getInstance().getDeviceToken();
        AppCompatApiManager.getInstance().checkRisk(securityToken,
                new AppCompatResponse.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int status = response.optInt("status");
                        if (status == 0) {
                            JSONObject model = response.optJSONObject("model");
                            if (model != null) {
                                // The stored count is bumped on any status-0 answer with a model,
                                // risky or not.
                                if (checkTime > -1) {
                                    MMKV.defaultMMKV().encode("checkTime", checkTime + 1);
                                }
                                // In this response isImplement is the risk verdict; a risky one is
                                // also persisted under CHECK_KEY.
                                boolean isRisk = model.optBoolean("isImplement");
                                if (isRisk) {
                                    if (callback != null) {
                                        callback.callback(RiskCallback.RISK_USER);
                                    }
                                    MMKV.defaultMMKV().encode(CHECK_KEY, true);
                                } else {
                                    if (callback != null) {
                                        callback.callback(RiskCallback.NORMAL_USER);
                                    }
                                }
                                return;
                            }
                        }
                        if (callback != null) {
                            callback.callback(RiskCallback.UNKNOWN);
                        }
                    }
                },
                new AppCompatResponse.ErrorListener() {
                    @Override
                    public void onErrorResponse(AppCompatVolleyError error) {
                        if (callback != null) {
                            callback.callback(RiskCallback.UNKNOWN);
                        }
                    }
                });
    }

    /**
     * Maps a report reason to its risk page; an empty or unrecognised reason opens nothing. The
     * ecpm case is reached only when a caller passes that reason to reportRiskDevice.
     */
    private void openRiskActivity(Context context, String reason) {
        if (TextUtils.isEmpty(reason)) return;
        switch (reason) {
            case "广告展示次数过多":
                AppCompatRiskActivity.checkFromAdDisplay(context);
                break;
            case "广告点击次数过多":
                AppCompatRiskActivity.checkFromAdClick(context);
                break;
            case "点击率过高":
                AppCompatRiskActivity.checkFromAdCtr(context);
                break;
            case "高频出现高ecpm值":
                AppCompatRiskActivity.checkFromEcpm(context);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the device profile sent by needCheckRisk. The probes defined in this class each catch
     * their own errors and fall back to false or null, so one failing probe does not stop the
     * rest.
     */
    public AppCompatDeviceInfo getDeviceInfo(Context context) {
        AppCompatDeviceInfo deviceInfo = new AppCompatDeviceInfo();
        deviceInfo.setMd5(AppCompatEncryptUtil.getSignatureString(context, "MD5"));
        deviceInfo.setOsVersion(android.os.Build.VERSION.SDK_INT);
        deviceInfo.setHook(findHookStack());
        deviceInfo.setRoot(isRoot());
        deviceInfo.setCharging(isCharging(context));
        deviceInfo.setUsbDebug(isUsbDebug(context));
        deviceInfo.setWifi(isConnectedWifi(context));
        deviceInfo.setSimulator(isEmulator(context));
        deviceInfo.setAccessibility(isAccessibilityEnabled(context));
        deviceInfo.setAccessibilityServices(getAccessibilityServices(context));
        loadXposedInfo(deviceInfo);
        return deviceInfo;
    }

    /**
     * 设备是否正在充电
     */
    private boolean isCharging(Context context) {
        boolean charging = false;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // The returned battery Intent is read for its EXTRA_PLUGGED value; a null Intent or
            // any exception leaves false.
            Intent batteryStatus = AppCompatUtil.registerReceiver(context, null, ifilter, false);
            if (batteryStatus != null) {
                //BatteryManager.EXTRA_PLUGGED: 充电方式
                //BatteryManager.BATTERY_PLUGGED_USB:USB充电方式
                //BatteryManager.BATTERY_PLUGGED_AC:交流电充电方式(充电器)
                //BatteryManager.BATTERY_PLUGGED_WIRELESS:无线充电方式
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                //0表示Unplugged, 其它可判断在充电(1:交流充电，2:usb充电)
                charging = status != 0;
            }
        } catch (Throwable ignore) {
        }
        return charging;
    }

    private boolean isUsbDebug(Context context) {
        boolean usbDebug = false;
        try {
            // A missing ADB setting reads as 0 and so gives false; any positive value counts as
            // USB debugging on.
            int usbDebugStatus = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0);
            usbDebug = usbDebugStatus > 0;
        } catch (Throwable ignore) {
        }
        return usbDebug;
    }

    private boolean isConnectedWifi(Context context) {
        boolean connectedWifi = false;
        try {
            // Only an active Wi-Fi network counts; with no active network getActiveNetworkInfo
            // returns null, the call on it throws and the catch leaves false.
            ConnectivityManager connMgr = context.getSystemService(ConnectivityManager.class);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectedWifi = true;
            }
        } catch (Throwable ignore) {
        }
        return connectedWifi;
    }

    private boolean isRoot() {
        // Looks for an executable su in six binary directories and stops at the first hit; a file
        // that exists but cannot be executed does not count.
        String[] binPath = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/", "/su/bin/"};
        String suCommond = "su";
        boolean root = false;
        try {
            for (String path : binPath) {
                File file = new File(path + suCommond);
                if (file.exists()) {
                    if (file.canExecute()) {
                        root = true;
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return root;
    }

    /**
     * 是否开启辅助功能
     */
    private boolean isAccessibilityEnabled(Context context) {
        try {
            AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);
            // isEnabled is true when any accessibility service is on; a missing manager throws and
            // gives false.
            return accessibilityManager.isEnabled();
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * 获取辅助功能所有服务列表
     */
    public static List<AppCompatDeviceInfo.AccessibilityInfo> getAccessibilityServices(Context context) {
        // Lists installed non-system accessibility services with package, class, description, app
        // label and enabled state. Any exception, such as an id with no '/', abandons the scan and
        // returns null rather than a partial list; no services gives an empty list.
        try {
            AccessibilityManager accessibilityManager = context.getSystemService(AccessibilityManager.class);

            //已开启的辅助功能列表
            List<AccessibilityServiceInfo> enableServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
            //系统所有服务列表
            List<AccessibilityServiceInfo> list = accessibilityManager.getInstalledAccessibilityServiceList();

            List<AppCompatDeviceInfo.AccessibilityInfo> results = new ArrayList<>();
            for (AccessibilityServiceInfo service : list) {
                String serviceId = service.getId();
                // Service ids have the form package/class: for com.x/.Svc, i is the index of '/',
                // the package is com.x and the class part .Svc.
                int i = serviceId.indexOf("/");
                String packageName = serviceId.substring(0, i);

                //过滤系统应用
                boolean isSystemApp = isSystemApp(context, packageName);
                if (isSystemApp) continue;

                AppCompatDeviceInfo.AccessibilityInfo accessibilityInfo = new AppCompatDeviceInfo.AccessibilityInfo();
                accessibilityInfo.setPackageName(packageName);
                String clsName = service.getId().substring(i + 1);
                accessibilityInfo.setServiceName(clsName);
                accessibilityInfo.setDesc(service.getDescription());
                accessibilityInfo.setAppName(getAppName(context, packageName));

                boolean isEnable = false;
                // Enabled state comes from comparing full ids against the enabled list, one inner
                // pass per installed service.
                for (AccessibilityServiceInfo enableService : enableServiceList) {
                    //注意id不等同于packageName，它是由包名+类名组成
                    if (TextUtils.equals(enableService.getId(), service.getId())) {
                        isEnable = true;
                        break;
                    }
                }
                accessibilityInfo.setEnabled(isEnable);

                //包名及辅助类名（辅助启用状态）
                results.add(accessibilityInfo);
            }
            return results;
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Label of an installed package through PackageManager; an unknown package returns null.
     */
    private static String getAppName(Context context, String pkgName) {
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            return pi.applicationInfo.loadLabel(pm).toString();

        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Any lookup failure, such as a package that is not installed, leaves false, so that service
     * stays in the list.
     */
    private static boolean isSystemApp(Context context, String pkgName) {
        boolean isSystemApp = false;
        try {
            Context ctx = context.getApplicationContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            //是系统应用
            isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1);
            //是系统更新应用
            boolean isSystemUpdateApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1);
            if (isSystemApp || isSystemUpdateApp) {
                isSystemApp = true;
            }
        } catch (Throwable ignored) {
        }
        return isSystemApp;
    }

    /**
     * Delegates to the native emulator detector; any Throwable, including a failure to load its
     * native code, gives false.
     */
    private static boolean isEmulator(Context context) {
        boolean isEmulator = false;
        try {
            isEmulator = EmulatorDetectUtil.isEmulator(context);
        } catch (Throwable ignored) {
        }
        return isEmulator;
    }

    /**
     * If XposedHelpers can be loaded through the system class loader and instantiated, the process
     * is marked as running under Xposed and its three reflective caches are scanned for key names.
     * A failure before setRunInXposed leaves the flag unset.
     */
    private static void loadXposedInfo(AppCompatDeviceInfo deviceInfo) {
        if (deviceInfo == null) return;
        try {
            Object obj = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedHelpers").newInstance();
            deviceInfo.setRunInXposed(true);
            List<String> xposedInfo = new ArrayList<>();
            loadXposedInfo(obj, "fieldCache", xposedInfo);
            loadXposedInfo(obj, "methodCache", xposedInfo);
            loadXposedInfo(obj, "constructorCache", xposedInfo);
            // Xposed info is set only when at least one cache entry survives the filters.
            if (!xposedInfo.isEmpty()) {
                deviceInfo.setXposedInfo(xposedInfo);
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Reads a private HashMap field by reflection and copies its keys, skipping null, empty and
     * those whose lowercase form starts with one of the listed platform or library prefixes. A
     * non-HashMap field adds nothing; a non-String key throws ClassCastException, which ends this
     * scan but keeps entries already added.
     */
    private static void loadXposedInfo(Object obj, String fieldName, List<String> list) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object cache = field.get(obj);
            Set<?> set = null;
            if (cache instanceof HashMap<?, ?>) {
                HashMap<?, ?> cacheMap = (HashMap<?, ?>) cache;
                set = cacheMap.keySet();
            }
            if (set == null) return;
            if (set.isEmpty()) return;
            for (Object item : set) {
                if (item == null) continue;
                if (((String) item).length() <= 0) continue;
                if (((String) item).toLowerCase().startsWith("android.support")) {
                    continue;
                }
                if (((String) item).toLowerCase().startsWith("javax.")) {
                    continue;
                }
                if (((String) item).toLowerCase().startsWith("android.webkit")) {
                    continue;
                }
                if (((String) item).toLowerCase().startsWith("java.util")) {
                    continue;
                }
                if (((String) item).toLowerCase().startsWith("android.widget")) {
                    continue;
                }
                if (((String) item).toLowerCase().startsWith("sun.")) {
                    continue;
                }
                list.add((String) item);
            }
        } catch (Throwable ignore) {
        }
    }

    //用做Substrate/Xposed hook检测
    private static boolean findHookStack() {
        // Inspects a fresh stack trace of the calling thread: a second ZygoteInit frame, a
        // Substrate MS$2.invoked frame, or an XposedBridge main or handleHookedMethod frame marks
        // it as hooked. The first match returns true; no match returns false.
        boolean rtval = false;
        try {
            Exception e = new Exception("findhook");
            int zygoteCount = 0;
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    if (++zygoteCount == 2) {
                        rtval = true;
                        return rtval;
                    }
                }
                if (element.getClassName().equals("com.saurik.substrate.MS$2")
                        && element.getMethodName().equals("invoked")) {
                    rtval = true;
                    return rtval;
                }
                if (element.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && element.getMethodName().equals("main")) {
                    rtval = true;
                    return rtval;
                }
                if (element.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && element.getMethodName().equals("handleHookedMethod")) {
                    rtval = true;
                    return rtval;
                }
            }
            return rtval;
        } catch (Exception e2) {
            return rtval;
        }
    }
}
