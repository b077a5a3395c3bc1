/*
 * Defines the int error codes and String messages for ad failures, grouped by ad kind: feed,
 * reward video, fullscreen video, splash, banner, interaction and full-screen interaction, plus
 * one shared display-failure message. The class has no state and no methods, and every member is a
 * public static final compile-time constant, so callers inline the values and must be recompiled
 * after any change. Most channel codes add an ad-kind offset to a per-channel thousands base, e.g.
 * SPLASH_GDT_ONNOAD 3100 is the 3000 of FEED_GDT_ONNOAD plus 100. Every int code in the class is
 * distinct, so a code alone identifies both the ad kind and the cause.
 */
package com.tortaren.sdk.appcompat.exception;

/**
 * 异常码
 *
 */
public class AppCompatExceptionConfig {
    //信息流异常及渠道定义
    public static final int FEED_CHANNEL_ERROR = 1; //信息流广告平台出错
    /**
     * FEED_CHANNEL_ERROR and this code form the feed kind's generic pair; reward uses 257/258 and
     * splash uses 65/66 for the same two cases.
     */
    public static final int FEED_ADINFO_NULL = 2; //信息流广告数据为空
    /**
     * Feed channel codes use offset 0, so each equals its channel base; the extra 1 in
     * FEED_GDT_ONRENDERFAIL marks a second failure kind on the same channel.
     */
    public static final int FEED_VIPC_ONNOAD = 1000; //VIPC平台回调信息出错
    public static final int FEED_CSJ_ONERROR = 2000; //穿山甲平台回调信息出错
    public static final int FEED_GDT_ONNOAD = 3000; //广点通平台回调信息出错
    public static final int FEED_GDT_ONRENDERFAIL = 3001; //广点通平台渲染失败
    public static final int FEED_KS_ONNOAD = 8000; //快手平台回调信息出错
    public static final String FEED_CHANNEL_ERROR_MSG = "广告平台出错"; //广告平台出错
    public static final String FEED_ERROR_MSG = "信息流异常"; //信息流异常
    public static final int FEED_UNITED_ONNOAD = 11000; //联盟平台回调出错
    public static final int FEED_TOPON_ERROR = 12000; //TopOn平台回调出错

    //激励视频异常及渠道定义
    public static final int REWARD_CHANNEL_ERROR = 257; //激励视频渠道出错
    public static final int REWARD_ADINFO_NULL = 258; //激励视频广告数据为空
    /**
     * Reward codes use offset 400, e.g. REWARD_KS_ONERROR 8400 = 8000 + 400; REWARD_SELF_ONERROR
     * sits on the 1000 base used by FEED_VIPC_ONNOAD.
     */
    public static final int REWARD_SELF_ONERROR = 1400; //VIPC平台回调信息出错
    public static final int REWARD_CSJ_ONERROR = 2400; //穿山甲平台回调信息出错
    public static final int REWARD_GDT_ONERROR = 3400; //广点通平台回调信息出错
    public static final int REWARD_TO_ONERROR = 5400; //TO平台回调信息出错
    public static final int REWARD_KS_ONERROR = 8400; //快手平台回调信息出错
    public static final int REWARD_OW_ONERROR = 9400; //OW平台回调信息出错
    public static final int REWARD_UNITED_ERROR = 11400; //联盟平台回调信息出错
    public static final int REWARD_TOPON_ERROR = 12400; //TopOn平台回调信息出错
    public static final String REWARD_ERROR_MSG = "激励视频异常"; //错误提示语
    public static final String REWARD_DOWNLOAD_ERROR_MSG = "应用下载异常"; //应用下载异常

    //全屏视频异常及渠道定义
    public static final int FULLSCREEN_CSJ_ONERROR = 5200; //穿山甲平台回调信息出错
    /**
     * The CSJ, GDT and KS fullscreen codes use a separate 5200/5300/5800 block instead of the
     * channel bases; only the UNITED and TOPON codes follow the +500 offset.
     */
    public static final int FULLSCREEN_GDT_ONERROR = 5300; //广点通平台回调信息出错
    public static final int FULLSCREEN_KS_ONERROR = 5800; //快手平台回调信息出错
    public static final int FULLSCREEN_UNITED_ONERROR = 11500; //联盟平台回调信息出错
    public static final int FULLSCREEN_TOPON_ONERROR = 12500; //TopOn平台回调信息出错
    public static final String FULLSCREEN_ERROR_MSG = "全屏广告异常"; //全屏广告异常

    //启动图异常及渠道定义
    public static final int SPLASH_CHANNEL_ERROR = 65; //启动图广告平台出错
    public static final int SPLASH_ADINFO_NULL = 66; //启动图广告数据为空
    /**
     * Splash channel codes use offset 100 on each channel base.
     */
    public static final int SPLASH_VIPC_ONNOAD = 1100; //VIPC平台回调信息出错
    public static final int SPLASH_CSJ_ONERROR = 2100; //穿山甲平台回调信息出错
    public static final int SPLASH_GDT_ONNOAD = 3100; //广点通平台回调信息出错
    public static final int SPLASH_KS_ONNOAD = 8100; //快手平台回调信息出错
    public static final int SPLASH_OW_ONNOAD = 9100; //OW平台回调信息出错
    public static final int SPLASH_UNITED_ONNOAD = 11100; //联盟平台回调信息出错
    public static final int SPLASH_TOPON_ONNOAD = 12100; //TopOn平台回调信息出错
    public static final String SPLASH_ERROR_MSG = "启动图异常"; //启动图异常
    public static final String SPLASH_ERROR_VISIBLE_MSG = "启动图容器必须可见"; //启动图容器必须可见

    //banner异常及渠道定义
    public static final int BANNER_CSJ_ONERROR = 2200; //穿山甲平台回调信息出错
    /**
     * Banner uses offset 200, and the render-type code adds 1 to the matching channel code.
     */
    public static final int BANNER_CSJ_RENDER_TYPE_ERROR = 2201; //穿山甲渲染方式出错
    public static final int BANNER_GDT_ONERROR = 3200; //广点通平台回调信息出错
    public static final int BANNER_CSJUNITE_ONERROR = 11200; //融合平台出错
    public static final String BANNER_ERROR_MSG = "banner广告异常"; //banner广告异常
    /**
     * The same text is used by INTERACTION_RENDER_TYPE_ERROR_MSG and
     * INTER_FULL_RENDER_TYPE_ERROR_MSG, so only the int code tells which ad kind failed.
     */
    public static final String BANNER_RENDER_TYPE_ERROR_MSG = "渲染方式异常"; //渲染方式异常

    //插屏广告异常以及渠道定义
    public static final int INTERACTION_CSJ_ONERROR = 2300; //穿山甲平台出错
    /**
     * Interaction uses offset 300, with render-type codes again one above the channel code.
     */
    public static final int INTERACTION_CSJ_RENDER_TYPE_ERROR = 2301; //穿山甲渲染方式出错
    public static final int INTERACTION_GDT_ONERROR = 3300; //广点通平台回调信息出错
    public static final int INTERACTION_GDT_RENDER_TYPE_ERROR = 3301; //广点通渲染方式出错
    public static final int INTERACTION_CSJUNITE_ONERROR = 11300; //融合回调出错
    public static final int INTERACTION_TOPON_ONERROR = 12300; //TopOn回调出错
    public static final String INTERACTION_ERROR_MSG = "插屏广告异常"; //插屏广告异常
    public static final String INTERACTION_RENDER_TYPE_ERROR_MSG = "渲染方式异常"; //渲染方式异常


    //全屏插屏广告异常以及渠道定义
    public static final int INTER_FULL_CSJUNITE_ONERROR = 11600; //融合平台回调出错
    /**
     * This kind has only one code, at offset 600 on the 11000 base.
     */
    public static final String INTER_FULL_ERROR_MSG = "插全屏广告异常"; //插全屏广告异常
    public static final String INTER_FULL_RENDER_TYPE_ERROR_MSG = "渲染方式异常"; //渲染方式异常


    //其它异常及渠道定义
    public static final String AD_SHOW_ERROR = "填充成功，展示失败";
}
