/*
 * Initializes the msdk mediation ad SDK once per process, building its config from the app id and
 * name plus values held by AppCompatConfigManager. doInit passes the buildConfig result to
 * GMMediationAdSdk.initialize and marks the holder initialized only when a config was built.
 * buildConfig fills user segment info with the unique id, the channel and any non-empty custom
 * dimensions, and sets fixed Pangle options. It also supplies a privacy config that reports the
 * stored OAID and denies location, phone state, Wi-Fi, Android id and MAC use.
 */
package com.tortaren.sdk.appcompat.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

import java.util.HashMap;
import java.util.Map;

public class AppCompatTTAdManagerHolder {

    /**
     * Never reset once set, so every init call after a successful one does nothing.
     */
    private static boolean sInit;

    public static void init(Context context, String appName, String appId, boolean isDebug) {
        doInit(context, appName, appId, isDebug);
    }

    /**
     * Hands the activity to the mediation SDK for banners; this neither checks nor changes sInit.
     */
    public static void initUnitySdkBanner(Activity activity) {
        GMMediationAdSdk.initUnityForBanner(activity);
    }

    private static void doInit(Context context, String appName, String appId, boolean isDebug) {
        // sInit is set only once initialize had a config, so a call with an empty appId leaves
        // a later call with a valid one to initialize. Later init calls are then ignored.
        if (!sInit) {
            GMAdConfig config = buildConfig(appName, appId, isDebug, context);
            GMMediationAdSdk.initialize(context, config);
            sInit = config != null;
        }
    }

    private static GMAdConfig buildConfig(String appName, String appId, boolean isDebug, Context context) {
        // isEmptyString decides what counts as a missing id; in that case nothing else, not even
        // the segment info, is built.
        if (AppCompatCommonUtil.isEmptyString(appId))
            return null;
        // User id and channel come from AppCompatConfigManager and are set even if the custom
        // dimension copy below fails.
        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
        userInfoForSegment.setUserId(AppCompatConfigManager.getInstance().getUniqueId()); //穿山甲多阶广告分层功能需要
        userInfoForSegment.setChannel(AppCompatConfigManager.getInstance().getAppChannel()); //多阶广告分层功能需要
        // The try guards only the dimension copy: an exception is dropped and the config is still
        // built, possibly without custom infos.
        try {
            if (AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getDimension() != null
                    && AppCompatConfigManager.getInstance().getAdConfig().getDimension().size() > 0) {
                Map<String, String> customInfos = new HashMap<>();
                for (Map.Entry<String, String> entry : AppCompatConfigManager.getInstance().getAdConfig().getDimension().entrySet()) {
                    // Entries with null or empty values are skipped, and setCustomInfos runs only
                    // if one survives: {a:'1', b:''} becomes {a:'1'}, while {b:''} sets nothing.
                    if (!TextUtils.isEmpty(entry.getValue()))
                        customInfos.put(entry.getKey(), entry.getValue());
                }
                if (customInfos.size() > 0)
                    userInfoForSegment.setCustomInfos(customInfos);
            }
        } catch (Exception ignored) {
        }
        // The publisher device id comes from AppCompatCommonUtil.getAndroidId, separately from the
        // privacy config's getAndroidId below; the Pangle options are fixed values.
        return new GMAdConfig.Builder()
                .setAppId(appId)//必填
                .setAppName(appName)
                .setDebug(isDebug)
                .setPublisherDid(AppCompatCommonUtil.getAndroidId(context))
                .setOpenAdnTest(false)
                //聚合集成支持多阶广告功能
                .setConfigUserInfoForSegment(userInfoForSegment)
                .setPangleOption(new GMPangleOption.Builder()
                        .setIsPaid(false) //pangle sdk 是否需要进行付费内购相关的处理
                        .setKeywords("") //pangle sdk 设置内容分级信息,详见 GMAdSlotSplash.Builder#setKeywords 方法说明
                        .setTitleBarTheme(1) //pangle sdk 落地页主题 TTAdConstant#TITLE_BAR_THEME_DARK 或 TTAdConstant#TITLE_BAR_THEME_LIGHT
                        .setAllowShowNotify(true) //pangle sdk 允许sdk展示通知栏提示
                        .setAllowShowPageWhenScreenLock(true) // pangle sdk 在锁屏场景允许SDK展示
                        .setDirectDownloadNetworkType(4, 3) //pangle sdk 允许直接下载的网络状态
                        .setIsUseTextureView(true) //pangle sdk 是否是用textureView播放视频，默认为SurfaceView
                        .setNeedClearTaskReset()
                        .build())
                .setPrivacyConfig(new GMPrivacyConfig() {

                    @Override
                    public String getDevOaid() {
                        // A stored non-empty OAID is returned; otherwise the GMPrivacyConfig
                        // default is used.
                        String advertisingPrivacyId = AppCompatConfigManager.getInstance().getOaid();
                        if (!AppCompatCommonUtil.isEmptyString(advertisingPrivacyId)) {
                            return advertisingPrivacyId;
                        }
                        return super.getDevOaid();
                    }

                    // This and the remaining overrides return fixed values. The SDK is told it may
                    // not use location, phone state, Wi-Fi state, Android id or MAC address, and
                    // it gets a null Android id.
                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public String getAndroidId() {
                        return null;
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseMacAddress() {
                        return false;
                    }
                })
                .build();
    }


}
