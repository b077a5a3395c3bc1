/*
 * Holds the SDK's process-wide state in a lazily created singleton: the host Application and
 * AppCompatConfig, the ad configuration the server returns, the current user and cached device
 * identifiers. Setup runs preInit (MMKV, SQLite and lifecycle managers) and then init, which
 * chains time adjustment, OAID creation and the sensors SDK before initAction posts device info
 * and stores the returned configuration. A valid configuration drives initThirdPartyAdSdk, which
 * starts the ad SDKs that have channel ids and reports the outcome to queued callbacks on the main
 * thread. A poll refreshes the configuration every thirty minutes, and getters prefer server
 * values over the host config.
 */
package com.tortaren.sdk.appcompat.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATSDK;
import com.billy.android.loading.Gloading;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.AppCompatConfig;
import com.tortaren.sdk.appcompat.AppCompatInitializeCallback;
import com.tortaren.sdk.appcompat.activity.AppCompactAnnouncementActivity;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.inner.AppCompatCheckResult;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.listener.IAppCompatCheckKsAdCallback;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatMatchInfo;
import com.tortaren.sdk.appcompat.model.AppCompatUser;
import com.tortaren.sdk.appcompat.model.AppCompatVivoAdConfig;
import com.tortaren.sdk.appcompat.model.req.AppCompatReqInfo;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.tool.AppCompatGuideDownload;
import com.tortaren.sdk.appcompat.tool.AppCompatTimeAdjuster;
import com.tortaren.sdk.appcompat.utils.AppCompatAdCacheUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatLogUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMiitHelper2;
import com.tortaren.sdk.appcompat.utils.AppCompatPollingUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatSharedPreferencesUtils;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;
import com.tortaren.sdk.appcompat.view.AppCompatGlobalAdapter;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * SDK配置管理及第三方广告SDK初始化
 */
public class AppCompatConfigManager {
    /**
     * Static flag set to true as soon as the sensors SDK is ready, before the configuration
     * request answers, so true does not mean the server call succeeded; reloadSdk sets it to false
     * when no configuration is held yet.
     */
    private static AtomicBoolean isInit = new AtomicBoolean(false);
    /**
     * Assigned only in preInit; until then getUniqueId cannot compute an id and the ad SDK init
     * methods cannot run.
     */
    private Application mContext;      //context
    public AppCompatConfig appConfig;        //初始化所需的appid等配置

    private String uniqueId;
    private String adConfigString;  //广告配置字符串
    /**
     * The model part of the last response whose status was 0; replaced by initAction,
     * reloadAdConfig and the poll, and null until the first success, which makes checkAdClick
     * return early and getAppId/getAppChannel fall back to the host config.
     */
    private AppCompatAdConfig.AdConfigModel qfqAdConfig;//广告配置
    /**
     * Bound to the main looper, so init callbacks and the permission-check timeout always run on
     * the main thread whatever thread the network answer arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keeps preInit to one run, so later calls keep the first Application and config.
     */
    private boolean isPreInit = false;

    /**
     * dv and ev are filled lazily by their getters from the MMKV key of the same name; while the
     * field is empty, each getter call reads MMKV again.
     */
    private String dv;
    private String ev;

    private AppCompatMiitHelper2 miitHelper;
    /**
     * One-shot listener: checkAdClick fires it once and then clears it.
     */
    private IAppCompatCheckKsAdCallback checkKsAdCallback;

    /**
     * Set before the request starts, so the announcement is requested at most once per manager
     * even though both the success and failure paths of initAction call openAnnouncementIfNeed.
     */
    private boolean hadFetchAnnouncement = false; // 是否获取过App公告

    /**
     * Set only by initVivoSdk once its device and channel checks pass, and never reset;
     * getVivoAdConfig returns null while it is false.
     */
    private boolean supportVivoAd; // 是否支持vivo广告

    /**
     * Makes the first poll call skip its request, since initAction has just fetched the
     * configuration.
     */
    private boolean isFirstTime = true;

    /**
     * 初始化是否完毕
     */
    public static AtomicBoolean getIsInit() {
        return isInit;
    }

    /**
     * 获取应用的Application
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取广告配置字符串
     */
    public String getAdConfigString() {
        return adConfigString;
    }

    public void setCheckKsAdCallback(IAppCompatCheckKsAdCallback checkKsAdCallback) {
        // If the persisted flag is already true the listener fires immediately and is not stored;
        // otherwise it replaces any earlier listener and waits for checkAdClick.
        if (MMKV.defaultMMKV().decodeBool("has_ks_ad_clicked")) {
            // 已经点击过了
            if (checkKsAdCallback != null) {
                checkKsAdCallback.callback();
            }
            return;
        }
        this.checkKsAdCallback = checkKsAdCallback;
    }

    /**
     * Every guard must pass before the listener fires: configuration loaded, listener present,
     * platform accepted by the listener, flag not yet persisted, promotion channel accepted, and
     * dimension value "adPlatformPosition" exactly "0".
     */
    public void checkAdClick(String adPlatform, int adType) {
        if (qfqAdConfig == null) {
            return;
        }
        if (checkKsAdCallback == null) {
            return;
        }
        if (!checkKsAdCallback.checkAdPlatform(adPlatform)) {
            return;
        }
        if (MMKV.defaultMMKV().decodeBool("has_ks_ad_clicked")) {
            return;
        }
        if (!checkKsAdCallback.checkPromotionChannel(qfqAdConfig.getPlatform_str())) {
            return;
        }
        Map<String, String> conf = qfqAdConfig.getDimension();
        // For example a dimension map of {"adPlatformPosition":"0"} continues, while a value of
        // "1", a missing key or a null map returns.
        if (conf == null || !conf.containsKey("adPlatformPosition") || !"0".equals(conf.get("adPlatformPosition"))) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // A failed put is ignored and the event is still tracked with whatever fields were added.
        try {
            jsonObject.put("trigger_platform", adPlatform);
            jsonObject.put("trigger_type", adType);
        } catch (Exception ignore) {
        }
        AppCompatSensorsUtil.track("triggerCS", jsonObject);
        // Persisting the flag before the callback makes this fire at most once across launches,
        // because both setCheckKsAdCallback and the guard above read the same key; clearing the
        // field afterwards stops further calls in this process too.
        MMKV.defaultMMKV().encode("has_ks_ad_clicked", true);
        checkKsAdCallback.callback();
        checkKsAdCallback = null;
    }

    /**
     * 获取ev
     */
    public String getEv() {
        if (AppCompatCommonUtil.isEmptyString(ev)) {
            ev = MMKV.defaultMMKV().decodeString("ev");
        }
        return ev;
    }

    /**
     * 获取dv
     */
    public String getDv() {
        if (AppCompatCommonUtil.isEmptyString(dv)) {
            dv = MMKV.defaultMMKV().decodeString("dv");
        }
        return dv;
    }

    /**
     * 获取oaid
     */
    public String getOaid() {
        if (miitHelper != null) {
            return miitHelper.getOaid();
        }
        return null;
    }

    /**
     * 获取用户设备标识
     */
    public String getUniqueId() {
        // Computed lazily from mContext, so it stays null before preInit; an exception from the
        // generator is swallowed and the next call tries again.
        if (AppCompatCommonUtil.isEmptyString(uniqueId)) {
            try {
                if (mContext != null) {
                    synchronized (this) {
                        uniqueId = AppCompatCommonUtil.getQfqUnique(mContext);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return uniqueId;
    }

    /**
     * Supplied by the host through setUserInfo; getUserId and getToken read from it and return
     * null when it is absent.
     */
    private AppCompatUser userInfo;

    /**
     * 获取上级传过来的用户信息
     */
    public AppCompatUser getUserInfo() {
        return userInfo;
    }

    /**
     * 设置上级传的用户信息
     */
    public void setUserInfo(AppCompatUser userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 获取穿山甲广告视频管理器
     *
     * @return 返回广告管理器
     */
    public TTAdManager getTtAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 获取广告配置对象
     */
    public AppCompatAdConfig.AdConfigModel getAdConfig() {
        return qfqAdConfig;
    }

    /**
     * 获取用户Id
     */
    public String getUserId() {
        if (userInfo == null) {
            return null;
        }
        // An empty id is reported as null, so callers see one value for both missing and blank
        // ids.
        if (AppCompatCommonUtil.isEmptyString(userInfo.getModel().getId())) {
            return null;
        }
        return userInfo.getModel().getId();
    }

    public void setAppConfig(AppCompatConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * 获取用户token
     */
    public String getToken() {
        // Returns null when the user, its ext part or the token is missing or empty, so callers
        // only need a null check.
        if (userInfo == null) {
            return null;
        }
        if (userInfo.getExt() == null) {
            return null;
        }
        if (AppCompatCommonUtil.isEmptyString(userInfo.getExt().getToken())) {
            return null;
        }
        return userInfo.getExt().getToken();
    }

    /**
     * 获取app的id
     */
    public String getAppId() {
        // The server app id wins only when positive; for example an id of 0 in the configuration
        // falls back to the host config's string id.
        if (qfqAdConfig != null && qfqAdConfig.getAppId() > 0) {
            return qfqAdConfig.getAppId() + "";
        }
        return getOriginalAppId();
    }

    /**
     * 获取渠道号
     */
    public String getAppChannel() {
        // The server channel wins when non-empty; this is the channel initVivoSdk compares
        // against, not the host's original one.
        if (qfqAdConfig != null && !AppCompatCommonUtil.isEmptyString(qfqAdConfig.getChannel())) {
            return qfqAdConfig.getChannel();
        }
        return getOriginalChannel();
    }

    public String getOriginalAppId() {
        if (appConfig != null && !AppCompatCommonUtil.isEmptyString(appConfig.getAppId())) {
            return appConfig.getAppId();
        }
        return null;
    }

    public String getOriginalChannel() {
        if (appConfig != null && !AppCompatCommonUtil.isEmptyString(appConfig.getAppChannel())) {
            return appConfig.getAppChannel();
        }
        return null;
    }

    /**
     * 获取app的名字
     */
    public String getAppName() {
        if (appConfig != null && !AppCompatCommonUtil.isEmptyString(appConfig.getAppName())) {
            return appConfig.getAppName();
        }
        return null;
    }

    public String getAppSecret() {
        if (appConfig != null && !AppCompatCommonUtil.isEmptyString(appConfig.getAppSecret())) {
            return appConfig.getAppSecret();
        }
        return null;
    }

    /**
     * 是否处于App的Debug版本
     */
    public boolean isAppToDebug() {
        // Returns true while no config is set, i.e. before preInit or setAppConfig.
        if (appConfig != null) {
            return appConfig.isDebug();
        }
        return true;
    }

    /**
     * 返回本类的单例对象
     */
    public static AppCompatConfigManager getInstance() {
        // Double-checked locking; it relies on INSTANCE being volatile so another thread never
        // sees a partly built object.
        if (INSTANCE == null) {
            synchronized (AppCompatConfigManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppCompatConfigManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 初始化回调列表
     */
    private final List<AppCompatInitializeCallback> callbackList = new ArrayList<>();

    private static volatile AppCompatConfigManager INSTANCE = null;//本类对象

    /**
     * 初始化
     *
     * @param application         上下文
     * @param config              初始化需要的配置
     */
    public void preInit(final Application application, AppCompatConfig config) {
        if (isPreInit) {
            return;
        }
        this.mContext = application;
        appConfig = config;
        miitHelper = new AppCompatMiitHelper2();
        // Must run before any MMKV.defaultMMKV() use in this class, such as getEv or
        // setCheckKsAdCallback.
        MMKV.initialize(application);
        AppCompatSqliteManager.getInstance().init(mContext);
        // The lifecycle manager starts here, once, so it sees the host's first activity.
        AppCompatLifeCycleManager.getInstance().init(application);
        isPreInit = true;
    }

    /**
     * 初始化
     *
     * @param application         上下文
     * @param config              初始化需要的配置
     * @param qfqInitializeCallback 初始化回调
     */
    public void init(final Application application, AppCompatConfig config, AppCompatInitializeCallback qfqInitializeCallback) {
        // Each call adds its callback and reruns the whole initSdk chain; adding the callback
        // first ensures a fast result still reaches it.
        if (!isPreInit) {
            preInit(application, config);
        }
        addCallback(qfqInitializeCallback);
        initSdk();
    }

    /**
     * 重新初始化
     */
    public void reloadSdk(AppCompatInitializeCallback qfqInitializeCallback) {
        // With no configuration held yet the full chain reruns; otherwise the stored configuration
        // is reused and only the ad SDKs are started again.
        if (qfqInitializeCallback != null && !callbackList.contains(qfqInitializeCallback)) {
            callbackList.add(qfqInitializeCallback);
        }
        if (getInstance().getAdConfig() == null) {
            isInit.set(false);
            initSdk();
        } else {
            isInit.set(true);
            initThirdPartyAdSdk();
        }
    }

    /**
     * 添加回调函数
     *
     * @param qfqInitializeCallback 接口
     */
    private synchronized void addCallback(AppCompatInitializeCallback qfqInitializeCallback) {
        // Null is ignored and an already listed callback is not added twice, so one callback gets
        // one notification per outcome.
        if (qfqInitializeCallback == null) {
            return;
        }
        if (!callbackList.contains(qfqInitializeCallback)) {
            callbackList.add(qfqInitializeCallback);
        }
    }

    /**
     * 初始化成功还是失败的回调
     *
     * @param succeed 是否成功
     * @param errMsg  错误信息
     */
    private synchronized void callbackAction(final boolean succeed, final String errMsg) {
        // Each queued callback is told the outcome once and then removed. For example, after a
        // failure notifies callback A, a later reloadSdk with callback B that succeeds notifies
        // only B; a second success report, as several SDK inits can send, finds the list empty.
        handler.post(() -> {
            if (callbackList.size() > 0) {
                Iterator<AppCompatInitializeCallback> it = callbackList.iterator();
                while (it.hasNext()) {
                    AppCompatInitializeCallback qfqCallback = it.next();
                    if (succeed) {
                        qfqCallback.onQfqInitSucceed();
                    } else {
                        qfqCallback.onQfqInitFailed(errMsg);
                    }
                    it.remove();
                }
            }
        });
    }

    /**
     * 初始化sdk
     */
    private void initSdk() {
        // 设置一下服务器时间基准值
        AppCompatTimeAdjuster.init(mContext, () -> miitHelper.createOaid(mContext, oaid -> AppCompatSensorsUtil.initSensorSdk(mContext, appConfig.isDebug(), appConfig.getAppId(), () -> {
                // Reached only after the time adjuster, OAID creation and sensors SDK finish in
                // that order; the OAID is read back from miitHelper rather than taken from the
                // callback argument.
                isInit.set(true);
                initAction(getOaid());
            })));
    }

    /**
     * Posts device info and handles the answer: an invalid one is logged and reported as failure,
     * while a valid one is stored and cached and then starts the ad SDKs, the loading adapter,
     * install tracking, polling and the download guide. Both paths end by trying the announcement.
     */
    public void initAction(String oaid) {
        AppCompatReqInfo qfqReqInfo = new AppCompatReqInfo();
        if (!AppCompatCommonUtil.isEmptyString(oaid)) {
            qfqReqInfo.setOaid(oaid);
        }
        AppCompatApiManager.getInstance().postInfo(qfqReqInfo, object -> {
            AppCompatAdConfig qfqAdConfig = AppCompatStringUtil.fromJson(object.toString(), AppCompatAdConfig.class);
            // Any of a failed parse, a missing model or a non-zero status, such as {"status":1},
            // counts as failure.
            if (qfqAdConfig == null || qfqAdConfig.getModel() == null || qfqAdConfig.getStatus() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("message", "服务器返回出错");
                    jsonObject.put("response", object);
                    AppCompatApiManager.getInstance().uploadLog("SDK_INIT_ERROR", jsonObject, null, null);
                } catch (Exception ignored) {
                }
                callbackAction(false, "QfqAdConfig对象实例有错，服务器返回出错");
            } else {
                // The raw response text is kept alongside the parsed model so getAdConfigString
                // returns the server's exact JSON.
                adConfigString = object.toString();
                //获取广告列表
                this.qfqAdConfig = qfqAdConfig.getModel();
                //获取配置变量
                AppCompatSharedPreferencesUtils.putInt(mContext, "qfq_turn", qfqAdConfig.getModel().getTurn());
                AppCompatSharedPreferencesUtils.putInt(mContext, "qfq_ad_turn", qfqAdConfig.getModel().getAdTurn());
                cacheAdPopConfirm(qfqAdConfig.getModel().getAdPopConfirm());
                //缓存广告配置
                MMKV.defaultMMKV().encode("QFQ_AD_INFO_367", object.toString());
                AppCompatAdCacheUtil.checkAndUpdateAdIndexes(qfqAdConfig.getModel());
                // On this path the success callbacks come from here, through the ad SDK init
                // results.
                initThirdPartyAdSdk();
                // reload Gloading
                Gloading.initDefault(new AppCompatGlobalAdapter());
                AppCompatSensorsUtil.trackAppInstall();
                // 启动轮询
                startPolling();
                AppCompatGuideDownload.getInstance().guideToDownload(mContext);
            }
            // 获取App公告
            openAnnouncementIfNeed();
        }, throwable -> {
            // 上报异常
            try {
                JSONObject jsonObject = new JSONObject();
                String msg = throwable.getMessage();
                // The HTTP status, for example 500, is added only when the error carries a network
                // response.
                if (throwable.networkResponse != null) {
                    jsonObject.put("statusCode", throwable.networkResponse.statusCode);
                }
                jsonObject.put("message", "接口调用失败：" + msg);
                AppCompatApiManager.getInstance().uploadLog("SDK_INIT_ERROR", jsonObject, null, null);
            } catch (Exception ignored) {
            }
            // The message may be null and is passed to onQfqInitFailed unchanged.
            callbackAction(false, throwable.getMessage());
            // 获取App公告
            openAnnouncementIfNeed();
        });
    }

    /**
     * A positive value stores 0 under "dd" and zero or negative stores 1; for example 2 stores 0
     * and 0 stores 1.
     */
    private void cacheAdPopConfirm(int adPopConfirm) {
        if (adPopConfirm > 0) {
            MMKV.defaultMMKV().encode("dd", 0);
        } else {
            MMKV.defaultMMKV().encode("dd", 1);
        }
    }

    /**
     * 初始化第三方广告SDK的入口
     */
    private void initThirdPartyAdSdk() {
        // When all four conditions hold (system version at most 25, isVivo, configuration present,
        // turn equal to 0) success is reported without starting any ad SDK, the vivo one included.
        if (AppCompatCommonUtil.getSystemVersion() <= 25 && AppCompatCommonUtil.isVivo() && getInstance().getAdConfig() != null && getInstance().getAdConfig().getTurn() == 0) {
            callbackAction(true, null);
            return;
        }
        // 初始化广告SDK
        initAdSdk();
        // 初始化vivo广告
        initVivoSdk();
    }

    /**
     * 对穿山甲进行初始化，需在主线程执行
     */
    private void initCsjSdk() {
        // Runs at once on the main thread, otherwise posts itself there, since the SDK init must
        // happen on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            initCsjSdkInner();
        } else {
            new Handler(Looper.getMainLooper()).post(this::initCsjSdkInner);
        }
    }

    private void initCsjSdkInner() {
        //获取穿山甲配置信息
        String csjId = AppCompatAdUtil.getChannelAdId("csj");
        // With an empty id nothing is started and no callback is reported from here.
        if (!AppCompatCommonUtil.isEmptyString(csjId)) {
            TTAdConfig config = new TTAdConfig.Builder()
                    .appId(csjId)
                    .useTextureView(true)
                    .appName(appConfig.getAppName())
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .debug(appConfig.isDebug())
                    .directDownloadNetworkType(4, 3)
                    .supportMultiProcess(true)
                    .build();
            // All four permission checks return false, so the SDK is told not to use the Android
            // id, location, phone state or Wi-Fi state.
            config.setCustomController(new TTCustomController() {
                @Override
                public boolean isCanUseAndroidId() {
                    return false;
                }

                @Override
                public boolean isCanUseLocation() {
                    return false;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return false;
                }
            });
            // This SDK's result is what reports init success or failure on the direct path; the
            // GDT and Kuaishou inits report nothing.
            TTAdSdk.init(mContext, config, new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    callbackAction(true, null);
                }

                @Override
                public void fail(int code, String msg) {
                    callbackAction(false, msg);
                }
            });
        }
    }

    /**
     * 初始化广点通SDK
     */
    private void initGDTSdk() {
        String gdtId = AppCompatAdUtil.getChannelAdId("gdt");
        // Started only with a non-empty id, using the application context.
        if (!AppCompatStringUtil.isStringEmpty(gdtId)) {
            GDTAdSdk.init(mContext.getApplicationContext(), gdtId);
        }
    }

    /**
     * 初始化快手广告SDK
     */
    private void initKsSdk() {
        String ksId = AppCompatAdUtil.getChannelAdId("ks");
        if (!AppCompatStringUtil.isStringEmpty(ksId)) {
            KsAdSDK.init(mContext.getApplicationContext(), new SdkConfig.Builder()
                    .appId(ksId)
                    .showNotification(true)
                    .build());
        }
    }

    /**
     * 初始化广告SDK
     */
    private void initAdSdk() {
        // No configuration reports failure; an empty platform list reports success without
        // starting any SDK.
        AppCompatAdConfig.AdConfigModel config = getAdConfig();
        if (config == null) {
            callbackAction(false, "无法获取配置");
            return;
        }
        List<AppCompatAdConfig.PlatformBean> platformBeanList = config.getPlatform();
        if (platformBeanList == null || platformBeanList.isEmpty()) {
            callbackAction(true, null);
            return;
        }
        // 存在backup平台时初始化TopOn
        for (AppCompatAdConfig.PlatformBean bean : platformBeanList) {
            // The break means only the first "backup" entry starts TopOn, even when several are
            // listed.
            if ("backup".equals(bean.getChannel())) {
                initTopOn(config, bean.getId(), bean.getAppKey());
                break;
            }
        }
        // 穿山甲聚合配置
        String csjAppid = AppCompatAdUtil.getChannelAdId("csj_un");
        if (!TextUtils.isEmpty(csjAppid)) {
            //接入穿山甲聚合，需要等待sdk回调配置完成后才可以进行广告加载
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    callbackAction(true, null);
                    GMMediationAdSdk.unregisterConfigCallback(this);
                }
            });
            AppCompatTTAdManagerHolder.init(mContext.getApplicationContext(), appConfig.getAppName(), csjAppid, true);
        } else {
            initCsjSdk();
            initGDTSdk();
            initKsSdk();
        }
    }

    /**
     * 初始化TopOn SDK
     */
    private void initTopOn(AppCompatAdConfig.AdConfigModel config, String appId, String appKey) {
        try {
            // Copies only entries with non-empty values, so {"a":"1","b":""} becomes {"a":"1"},
            // and an all-empty map is never passed; an exception here is ignored so ATSDK.init
            // still runs.
            Map<String, String> dimensionConf = config.getDimension();
            if (dimensionConf != null && !dimensionConf.isEmpty()) {
                Map<String, String> customMap = new HashMap<>();
                for (Map.Entry<String, String> entry : dimensionConf.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getValue())) {
                        customMap.put(entry.getKey(), entry.getValue());
                    }
                }
                if (customMap.size() > 0) {
                    ATSDK.initCustomMap(customMap);
                }
            }
        } catch (Exception ignore) {
        }
        // The integration check runs first, then init with the backup entry's id and key.
        ATSDK.integrationChecking(mContext);
        ATSDK.init(mContext, appId, appKey);
    }

    /**
     * vivo广告SDK
     */
    private void initVivoSdk() {
        // Starts only when the host config has a vivo part, Build.MANUFACTURER equals "vivo"
        // ignoring case, the vivo channel equals getAppChannel (the server channel when present)
        // and the media id is non-empty; for example server channel "x" with vivo channel "y"
        // returns early.
        if (appConfig == null) return;
        AppCompatVivoAdConfig vivoAdConfig = appConfig.getVivoAdConfig();
        if (vivoAdConfig == null) return;
        String channel = vivoAdConfig.getChannel();
        String mediaId = vivoAdConfig.getMediaId();
        if (!(("vivo".equalsIgnoreCase(Build.MANUFACTURER)) && TextUtils.equals(channel, getAppChannel())) || TextUtils.isEmpty(mediaId)) {
            return;
        }
        // Set before the SDK answers, so it stays true even if the init later fails; that result
        // is only logged and never affects init callbacks.
        supportVivoAd = true;

        VAdConfig adConfig = new VAdConfig.Builder()
                .setMediaId(vivoAdConfig.getMediaId()) // 媒体id，必填
                .setDebug(true) // 可选，是否是Debug模式
                .build();
        VivoAdManager.getInstance().init(mContext, adConfig, new VInitCallback() {
            @Override
            public void suceess() {
                //VivoAd SDK 广告注册成功
                AppCompatLogUtil.i("ViVoSDKInit", "suceess");
            }

            @Override
            public void failed(VivoAdError e) {
                //VivoAd SDK 广告注册失败
                AppCompatLogUtil.i("ViVoSDKInit", "failed: " + e);
            }
        });
    }

    public AppCompatVivoAdConfig getVivoAdConfig() {
        // Returns null until initVivoSdk has passed its checks, even when the host config carries
        // a vivo part.
        if (supportVivoAd && appConfig != null) {
            return appConfig.getVivoAdConfig();
        }
        return null;
    }

    /**
     * Does nothing unless pure is true; otherwise repeats initAction's storage steps and restarts
     * the ad SDKs, but sends no callbacks, skips the pop-confirm cache and polling, and silently
     * keeps the previous configuration on any failure.
     */
    public void reloadAdConfig(boolean pure) {
        if (!pure) {
            return;
        }
        AppCompatReqInfo qfqReqInfo = new AppCompatReqInfo();
        if (!AppCompatCommonUtil.isEmptyString(getOaid())) {
            qfqReqInfo.setOaid(getOaid());
        }
        AppCompatApiManager.getInstance().postInfo(qfqReqInfo, object -> {
            AppCompatAdConfig qfqAdConfig = AppCompatStringUtil.fromJson(object.toString(), AppCompatAdConfig.class);
            if (qfqAdConfig == null || qfqAdConfig.getModel() == null || qfqAdConfig.getStatus() != 0) {
                return;
            }
            adConfigString = object.toString();
            //获取广告列表
            this.qfqAdConfig = qfqAdConfig.getModel();
            //获取配置变量
            AppCompatSharedPreferencesUtils.putInt(mContext, "qfq_turn", qfqAdConfig.getModel().getTurn());
            AppCompatSharedPreferencesUtils.putInt(mContext, "qfq_ad_turn", qfqAdConfig.getModel().getAdTurn());
            //缓存广告配置
            MMKV.defaultMMKV().encode("QFQ_AD_INFO_367", object.toString());
            AppCompatAdCacheUtil.checkAndUpdateAdIndexes(qfqAdConfig.getModel());
            initThirdPartyAdSdk();
        }, throwable -> {
        });
    }

    /**
     * 轮询请求广告接口，首次调用跳过
     */
    private void refreshAdConfigAndUpdateCacheInfo() {
        // The first call only clears the flag, so the poll's first call sends no request.
        if (isFirstTime) {
            isFirstTime = false;
            return;
        }
        // Same storage steps as reloadAdConfig, but the ad SDKs are not restarted, so a change of
        // platforms reaches them only on the next init or reload.
        AppCompatReqInfo qfqReqInfo = new AppCompatReqInfo();
        if (!AppCompatCommonUtil.isEmptyString(getOaid())) {
            qfqReqInfo.setOaid(getOaid());
        }
        AppCompatApiManager.getInstance().postInfo(qfqReqInfo, object -> {
            AppCompatAdConfig qfqAdConfig = AppCompatStringUtil.fromJson(object.toString(), AppCompatAdConfig.class);
            if (qfqAdConfig == null || qfqAdConfig.getModel() == null || qfqAdConfig.getStatus() != 0) {
                return;
            }
            adConfigString = object.toString();
            //获取广告列表
            this.qfqAdConfig = qfqAdConfig.getModel();
            //获取配置变量
            AppCompatSharedPreferencesUtils.putInt(mContext, "qfq_turn", qfqAdConfig.getModel().getTurn());
            AppCompatSharedPreferencesUtils.putInt(mContext, "qfq_ad_turn", qfqAdConfig.getModel().getAdTurn());
            //缓存广告配置
            MMKV.defaultMMKV().encode("QFQ_AD_INFO_367", object.toString());
            AppCompatAdCacheUtil.checkAndUpdateAdIndexes(qfqAdConfig.getModel());
        }, throwable -> {
        });
    }

    /**
     * 开启轮询
     */
    private void startPolling() {
        // The null check limits polling to one poller per manager; 1800 * 1000 ms is 1,800,000 ms,
        // thirty minutes between refreshes.
        if (pollingUtil == null) {
            pollingUtil = new AppCompatPollingUtil(new Handler(Looper.getMainLooper()));
            pollingUtil.startPolling(this::refreshAdConfigAndUpdateCacheInfo, 1800 * 1000L, true);
        }
    }

    private AppCompatPollingUtil pollingUtil;

    /**
     * 检测授权
     */
    public void checkPermissionRequestState(final AppCompatCheckResult callback) {
        // appConfig must already be set; with no channel list or an empty one the check passes at
        // once. Only the host's original channel is compared, so list ["a","b"] with channel "b"
        // asks the server, while "c" passes.
        if (appConfig.getChannelList() == null || appConfig.getChannelList().size() <= 0) {
            callback.checkFinished(true);
            return;
        }
        if (appConfig.getChannelList().contains(getOriginalChannel())) {
            requestCheck(callback);
        } else {
            callback.checkFinished(true);
        }
    }

    private void requestCheck(final AppCompatCheckResult callback) {
        // Set by whichever comes first, the answer or the timeout; the other one then does nothing.
        final AtomicBoolean hasRequest = new AtomicBoolean(false);
        AppCompatApiManager.getInstance().permissionRequest("CheckIsMatch", object -> {
            if (hasRequest.getAndSet(true)) {
                return;
            }
            AppCompatMatchInfo qfqMatchInfo = AppCompatStringUtil.fromJson(object.toString(), AppCompatMatchInfo.class);
            // A failed parse or missing model counts as a match; only an explicit isMatch false
            // returns false.
            callback.checkFinished((qfqMatchInfo == null || qfqMatchInfo.getModel() == null) || qfqMatchInfo.getModel().isMatch());
        }, throwable -> {
            // A network error also passes, unless the timeout has already answered.
            if (!hasRequest.getAndSet(true)) {
                callback.checkFinished(true);
            }
        });
        // 超时未返回时默认通过
        handler.postDelayed(() -> {
            // After 2000 ms with no answer the check passes, and a later answer is dropped.
            if (!hasRequest.getAndSet(true)) {
                callback.checkFinished(true);
            }
        }, 2000L);
    }

    // 获取App公告
    private void openAnnouncementIfNeed() {
        // Set before the fetch, so a later call returns even if this fetch fails.
        if (hadFetchAnnouncement) {
            return;
        }
        hadFetchAnnouncement = true;
        AppCompatApiManager.getInstance().fetchAnnouncement(object -> {
            try {
                if (object == null) {
                    return;
                }
                // A missing model, forceClose or noticeUrl throws and is swallowed, so no activity
                // opens; forceClose is sent as true for any non-zero value.
                JSONObject model = object.getJSONObject("model");
                int forceClose = model.getInt("forceClose");
                String noticeUrl = model.getString("noticeUrl");
                Intent intent = new Intent(mContext, AppCompactAnnouncementActivity.class);
                // NEW_TASK is needed because the activity is started from the Application context
                // rather than from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("url", noticeUrl);
                intent.putExtra("forceClose", forceClose != 0);
                mContext.startActivity(intent);
            } catch (Throwable ignore) {
            }

        });
    }

    /**
     * Returns a fixed version string that no server value changes.
     */
    public String getSDKVersion() {
        return "3.9.0.6";
    }
}
