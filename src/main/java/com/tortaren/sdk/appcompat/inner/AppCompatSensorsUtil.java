/*
 * Wraps the Sensors Analytics SDK. initSensorSdk starts it on the main thread with a debug or
 * production endpoint and binds the user to a distinct id made from the app id and the device
 * unique id. It then syncs that id through AppCompatDistinctIdHandler. Manual events go through
 * track, which uploads them through the app's own API or queues them in AppCompatDistinctIdHandler
 * until the id is synced. The other public methods forward auto-track settings and profile fields
 * to the SDK singleton that initSensorSdk starts.
 */
package com.tortaren.sdk.appcompat.inner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.req.AppCompatReqSensorsReport;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.tool.AppCompatDistinctIdHandler;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatPermissionUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策工具类
 */
public class AppCompatSensorsUtil {
    /* 神策SDK内部服务url */
    public static final String SA_SERVER_URL = "https://sensorscollect.analytics.example/sa?project=production";

    /**
     * Chosen instead of SA_SERVER_URL when initSensorSdk gets isDebug true.
     */
    public static final String SA_SERVER_URL_TEST = "https://sensorscollect.analytics.example/sa?project=default";

    /**
     * Created lazily by getDf and shared by every later call.
     */
    private static SimpleDateFormat df;

    /**
     * MMKV key under which the last active time is stored, in epoch milliseconds.
     */
    private static final String QFQ_ACTIVE_TIME = "QFQ_ACTIVE_TIME";

    /**
     * Bound to the main looper, so anything posted to it runs on the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * 初始化神策数据采集sdk
     *
     * @param application 应用上下文
     * @param isDebug     是否调试
     */
    public static void initSensorSdk(final Application application, final boolean isDebug, final String appId, final SensorsLoginCallback callback) {
        // The whole setup runs on the main thread, so an empty unique id throws there; when the
        // call is posted, the exception does not reach this method's caller.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String serverUrl = isDebug ? AppCompatSensorsUtil.SA_SERVER_URL_TEST : AppCompatSensorsUtil.SA_SERVER_URL;
                final SAConfigOptions saConfigOptions = new SAConfigOptions(serverUrl);
                // 15：开启全部自动采集事件类型
                saConfigOptions.setAutoTrackEventType(15)
                        .enableLog(isDebug);
                saConfigOptions.enableJavaScriptBridge(true);
                saConfigOptions
                        .enableTrackAppCrash()
                        .enableLog(isDebug);
                SensorsDataAPI.startWithConfigOptions(application, saConfigOptions);
                final SensorsDataAPI sensorsDataAPI = SensorsDataAPI.sharedInstance();

                String distinctId = null;
                String imei2 = AppCompatConfigManager.getInstance().getUniqueId();
                if (TextUtils.isEmpty(imei2)) {
                    throw new IllegalArgumentException("无法获取imei2");
                } else {
                    // For example, appId "A" and unique id "X" give the distinct id "A_X".
                    distinctId = appId + "_" + imei2;
                }
                // On every launch, also when the stored distinct id is already this one.
                registerSuperProperties();
                trackFragmentAppViewScreen();
                // If the SDK already holds this id, identify is not called again and the callback
                // is notified directly.
                if (TextUtils.equals(distinctId, sensorsDataAPI.getDistinctId())) {
                    notifyIdentify(callback);
                } else {
                    // The listener is added before identify is called so that the identify
                    // notification from that call reaches the callback; the other events are
                    // ignored.
                    sensorsDataAPI.addEventListener(new SAEventListener() {
                        @Override
                        public void trackEvent(final JSONObject jsonObject) {
                        }

                        @Override
                        public void login() {
                        }

                        @Override
                        public void logout() {
                        }

                        @Override
                        public void resetAnonymousId() {
                        }

                        @Override
                        public void identify() {
                            notifyIdentify(callback);
                        }
                    });
                    sensorsDataAPI.identify(distinctId);
                }
                // 同步 distinctId，等待中的埋点随后上报
                AppCompatDistinctIdHandler.synchronizeDistinctId();
            }
        });
    }

    /**
     * 设置全局公共属性，方便之后查找问题
     */
    private static void registerSuperProperties() {
        // Both fields are set as super properties, so they are attached to every later SDK event.
        JSONObject properties = new JSONObject();
        try {
            properties.put("qfq_sv", AppCompatInnerEventUtil.getSdkVersion());

            String componentVersion = AppCompatConfigManager.getInstance().appConfig.getComponentVersion();
            // An empty or missing component version is sent as "" rather than left out.
            properties.put("qfq_cv", AppCompatStringUtil.isStringEmpty(componentVersion) ? "" : componentVersion);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static SimpleDateFormat getDf() {
        if (df == null) {
            df = new SimpleDateFormat("yyyy-MM-dd");
            // Dates are computed in GMT+8 whatever the device time zone.
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return df;
    }

    private static String getEventDate() {
        String result = null;
        try {
            // Returns a "yyyy-MM-dd" string in GMT+8, or null if formatting throws.
            result = getDf().format(System.currentTimeMillis());
        } catch (Exception e) {
        }
        return result;
    }

    private static int getEventHour() {
        Integer result = null;
        try {
            // Whole hours since the epoch, shifted by 8 for GMT+8 and taken modulo 24. For
            // example, 1 hour after the epoch gives (1 + 8) % 24 = 9.
            result = (int) (((System.currentTimeMillis() / (60 * 60 * 1000L) + 8) % 24));
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    private static String getPropsWithName(String name) {
        // Returns null when there is no ad config or the name is not one of the three handled
        // here.
        if (AppCompatConfigManager.getInstance().getAdConfig() == null) {
            return null;
        }
        if (name.equals("aid")) {
            return AppCompatConfigManager.getInstance().getAdConfig().getAid();
        } else if (name.equals("ab_test_groups")) {
            return AppCompatConfigManager.getInstance().getAdConfig().getAb_test_groups();
        } else if (name.equals("platform_str")) {
            return AppCompatConfigManager.getInstance().getAdConfig().getPlatform_str();
        }
        return null;
    }

    public static void initSensorSdk(Application application , SAConfigOptions saConfigOptions) {
    }

    public static void trackAppInstall() {
        // On vivo devices at API level 25 or below, install tracking is skipped once the ad pop-up
        // has been confirmed.
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT <= 25) {
            if (AppCompatEventUtil.isAdPopConfirm()) {
                return;
            }
        }
        try {
            JSONObject properties = new JSONObject();
            //设置App Store渠道
            properties.put("DownloadChannel", AppCompatInnerEventUtil.getChannelId());
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否为主进程
     *
     * @param application Application
     * @return boolean
     */
    private static boolean isMainProcess(Application application) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list, or a pid not in it, counts as not the main process; the main
        // process is the one named after the package.
        List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.pid == pid) {
                return application.getApplicationInfo().packageName.equals(appProcess.processName);
            }
        }
        return false;
    }

    /**
     * 手动埋点触发
     *
     * @param eventName
     * @param properties
     */
    public static void track(String eventName, JSONObject properties) {
        track(eventName, properties, false);
    }

    /**
     * With checkDistinctId false and a context set, the event is uploaded at once. Otherwise it
     * needs a non-empty SDK distinct id and a context: if the id is already synced it is uploaded,
     * if not it is queued and a sync is started. Anything else is only queued, including an
     * unchecked call made before the context exists.
     */
    public static void track(String eventName, JSONObject properties, boolean checkDistinctId) {
        if (!checkDistinctId && AppCompatConfigManager.getInstance().getContext() != null) {
            uploadTrack(eventName, properties);
        } else if (!AppCompatCommonUtil.isEmptyString(SensorsDataAPI.sharedInstance().getDistinctId())
                && AppCompatConfigManager.getInstance().getContext() != null) {
            if (AppCompatDistinctIdHandler.getHasSyncDisId().get()){
                uploadTrack(eventName,properties);
            } else {
                AppCompatDistinctIdHandler.addToWaitingTrackList(eventName, properties);
                AppCompatDistinctIdHandler.syncDistinctIdAndFillUpTrackInfo();
            }
        } else {
            AppCompatDistinctIdHandler.addToWaitingTrackList(eventName,properties);
        }
    }

    /**
     * Events go to the app's own backend through AppCompatApiManager, not through
     * SensorsDataAPI.track, with no callbacks.
     */
    private static void uploadTrack(String eventName, JSONObject properties) {
        AppCompatReqSensorsReport dataBean = new AppCompatReqSensorsReport();
        dataBean.setEventName(eventName);
        dataBean.setSensorData(properties);
        AppCompatApiManager.getInstance().trackSensors(dataBean, null, null);
    }

    /**
     * Fragment 属性配置
     */
    public static void trackFragmentAppViewScreen() {
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    public static void enableAutoTrackFragment(Class<?> fragment) {
        SensorsDataAPI.sharedInstance().enableAutoTrackFragment(fragment);
    }

    public static void ignoreAutoTrackFragment(Class<?> fragment) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackFragment(fragment);
    }

    public static void ignoreAutoTrackFragments(List<Class<?>> classes) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackFragments(classes);
    }

    public static void resumeIgnoredAutoTrackFragment(Class<?> fragment) {
        SensorsDataAPI.sharedInstance().resumeIgnoredAutoTrackFragment(fragment);
    }

    public static void resumeIgnoredAutoTrackFragments(List<Class<?>> classes) {
        SensorsDataAPI.sharedInstance().resumeIgnoredAutoTrackFragments(classes);
    }

    public static void ignoreAutoTrackActivity(Class<?> activity) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(activity);
    }

    public static void ignoreAutoTrackActivities(List<Class<?>> activitiesList) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivities(activitiesList);
    }

    public static void ignoreView(View view) {
        SensorsDataAPI.sharedInstance().ignoreView(view);
    }

    public static void ignoreViewType(Class viewClass) {
        SensorsDataAPI.sharedInstance().ignoreViewType(viewClass);
    }

    /**
     * 填补神策的用户字段
     *
     * @param weixinInstall boolean
     */
    public static void profileSetOnce(boolean weixinInstall) {
        // profileSetOnce only sets fields that have no value yet, so later calls leave existing
        // values in place; numbers are sent as strings.
        try {
            String netWorkStatus = AppCompatCommonUtil.getNetWorkStatus(AppCompatConfigManager.getInstance().getContext());
            JSONObject properties = new JSONObject();
            properties.put("brand", Build.MANUFACTURER);
            properties.put("model", Build.MODEL);
            properties.put("os", "android");
            properties.put("osversion", Build.VERSION.SDK_INT + "");
            properties.put("screen_height", AppCompatDisplayUtil.getScreenHeightPixels(AppCompatConfigManager.getInstance().getContext()) + "");
            properties.put("screen_width", AppCompatDisplayUtil.getScreenWidthPixels(AppCompatConfigManager.getInstance().getContext()) + "");
            // True only when the network status is exactly "wifi"; an empty status gives false.
            properties.put("wifi", !AppCompatCommonUtil.isEmptyString(netWorkStatus) && netWorkStatus.equals("wifi"));
            properties.put("carrier", getCarrier(AppCompatConfigManager.getInstance().getContext()));
            properties.put("network_type", netWorkStatus);
            properties.put("weixin", weixinInstall);
            SensorsDataAPI.sharedInstance().profileSetOnce(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static String getCarrier(Context context) {
        // Returns "" without the phone state permission or when the operator lookup throws.
        if (AppCompatPermissionUtil.hasPhoneStatePermission(context)) {
            try {
                return AppCompatCommonUtil.getNetworkOperatorName(context);
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static void updateActiveState() {
        // Uses the unchecked path of track with no properties.
        track("appProcessVisitor", null);
    }

    private static void cacheFirstActiveTime() {
        // The time is stored again only when the stored value is more than six whole hours away
        // from now.
        if (isExpired()) {
            long nowTime = System.currentTimeMillis();
            MMKV.defaultMMKV().encode(QFQ_ACTIVE_TIME,nowTime);
        }
    }

    private static boolean isExpired() {
        // With no stored value MMKV returns 0, so the gap is huge and the time counts as expired.
        long lastTime = MMKV.defaultMMKV().decodeLong(QFQ_ACTIVE_TIME);
        long currentTime = System.currentTimeMillis();
        //毫秒，换算为小时
        long second = Math.abs((currentTime - lastTime) / (1000));
        long diff = second / 3600;
        return diff > 6;
    }

    private static void notifyIdentify(final SensorsLoginCallback callback) {
        // The callback is always run on the main thread and may be null.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.identify();
            }
        });
    }

    private static void runOnMainThread(Runnable run) {
        if (run == null) {
            return;
        }
        // Runs inline when already on the main thread so ordering is kept; otherwise the task is
        // posted and runs later. A null task is ignored.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            run.run();
        } else {
            sHandler.post(run);
        }
    }

    /**
     * Told on the main thread once the SDK holds the distinct id built in initSensorSdk.
     */
    public interface SensorsLoginCallback {
        void identify();
    }
}
