/*
 * Mirrors the ad-configuration response as nested objects: a status code that wraps one
 * AdConfigModel. That model holds global switches, user data, and lists of per-platform,
 * per-position and per-type settings. None of the classes has setters or logic, so every value
 * comes from deserialising the server JSON, and a key missing from it leaves the Java default of
 * 0, false or null. Field names, including the snake_case ones, must stay equal to the JSON keys,
 * because renaming a field silently drops its value.
 */
package com.tortaren.sdk.appcompat.model;

import java.util.List;
import java.util.Map;

/**
 * 广告配置接口（Jbhuowa）的返回，由 Gson 解析；字段名与服务端 json 的 key 一致。
 * status 为 0 且 model 不为空时配置有效。
 */
public class AppCompatAdConfig {
    /**
     * A primitive, so an absent key also reads 0. status alone therefore cannot show a valid
     * response; model must be checked too.
     */
    private int status;
    /**
     * Null when the response carried no model, and getModel returns it without a check.
     */
    private AdConfigModel model;

    public int getStatus() {
        return status;
    }

    public AdConfigModel getModel() {
        return model;
    }

    /**
     * 广告配置
     */
    public static class AdConfigModel {
        /**
         * 服务端下发的appId，大于 0 时替代初始化配置里的appId
         */
        private int appId;
        /**
         * 服务端下发的渠道，不为空时替代初始化配置里的渠道
         */
        private String channel;
        /**
         * 审核开关
         */
        private int turn;
        /**
         * 广告总开关，0 为关闭
         */
        private int adTurn;
        /**
         * 下载类广告是否二次确认，1 为确认
         */
        private int adPopConfirm;
        /**
         * 1 时所有广告改走 TopOn 兜底（backup 平台）
         */
        private int switchTo;
        /**
         * 1 时聚合开屏强制走瀑布流
         */
        private int isForceWaterfall;
        /**
         * 推广平台
         */
        private String platform_str;
        /**
         * aid, ab_test_groups and backupField are kept as raw strings; nothing in this class
         * interprets them.
         */
        private String aid;
        private String ab_test_groups;
        private String backupField;
        /**
         * 用户注册时间（毫秒）
         */
        private long register_time;
        /**
         * 注册天数（register_time 无效时使用）
         */
        private int day;
        /**
         * 分维度配置，也交给 TopOn 作为自定义参数
         */
        private Map<String, String> dimension;
        /**
         * A nested template object, null when the key is absent.
         */
        private AppCompatTemplate template;
        /**
         * 各广告平台的应用id及默认广告id
         */
        private List<PlatformBean> platform;
        /**
         * 各广告位的配置
         */
        private List<PositionBean> position;
        /**
         * 未配置广告位时按类型的默认优先级
         */
        private List<PriorityBean> priority;
        /**
         * 穿山甲聚合的类型开关（未配置广告位时）
         */
        private UnitedEnable csj_unEnable;
        /**
         * TopOn 的类型开关（未配置广告位时），优先于 csj_unEnable
         */
        private UnitedEnable top_unEnable;

        /**
         * An absent key reads 0, which under the field rule leaves the appId from initialisation
         * in use.
         */
        public int getAppId() {
            return appId;
        }

        /**
         * Both null and empty count as absent and keep the channel from initialisation.
         */
        public String getChannel() {
            return channel;
        }

        public int getTurn() {
            return turn;
        }

        /**
         * An absent key also reads 0, so a response without adTurn means ads are off.
         */
        public int getAdTurn() {
            return adTurn;
        }

        public int getAdPopConfirm() {
            return adPopConfirm;
        }

        /**
         * Only the exact value 1 switches; an absent key reads 0, meaning no switch.
         */
        public int getSwitchTo() {
            return switchTo;
        }

        public int getIsForceWaterfall() {
            return isForceWaterfall;
        }

        public String getPlatform_str() {
            return platform_str;
        }

        public String getAid() {
            return aid;
        }

        public String getAb_test_groups() {
            return ab_test_groups;
        }

        public String getBackupField() {
            return backupField;
        }

        public long getRegister_time() {
            return register_time;
        }

        public int getDay() {
            return day;
        }

        /**
         * Returns the parsed map itself, not a copy, so a change made by one caller is seen by
         * every other reader. It is null when absent.
         */
        public Map<String, String> getDimension() {
            return dimension;
        }

        public AppCompatTemplate getTemplate() {
            return template;
        }

        /**
         * Returns the parsed list itself and may be null; check it before iterating.
         */
        public List<PlatformBean> getPlatform() {
            return platform;
        }

        /**
         * The same list instance on every call, or null when the response has no positions.
         */
        public List<PositionBean> getPosition() {
            return position;
        }

        /**
         * The same list instance on every call, or null when absent.
         */
        public List<PriorityBean> getPriority() {
            return priority;
        }

        public UnitedEnable getCsj_unEnable() {
            return csj_unEnable;
        }

        public UnitedEnable getTop_unEnable() {
            return top_unEnable;
        }
    }

    /**
     * 一个广告平台：channel（csj、csj_un、top_un、backup、gdt、ks ...）、应用id/key，以及各类型的默认广告id。
     * 广告id可用逗号分隔多个，按缓存的序号轮换。
     */
    public static class PlatformBean {
        private String channel;
        /**
         * Apart from channel, these are the platform's app id and app key used with that channel.
         */
        private String id;
        private String appKey;
        /**
         * feed and each later String field hold the default ad ids for one ad type. Example:
         * "a,b,c" gives three ids to rotate by the cached index. The int field after each string
         * is that type's render type.
         */
        private String feed;
        private int feedRenderType;
        private String splash;
        private int splashRenderType;
        private String banner;
        private int bannerRenderType;
        private String interaction;
        private int interactionRenderType;
        private String reward;
        private int rewardRenderType;
        private String fullscreen;
        private int fullscreenRenderType;
        private String interactionfull;
        private int interactionfullRenderType;

        public String getChannel() {
            return channel;
        }

        public String getId() {
            return id;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getFeed() {
            return feed;
        }

        public int getFeedRenderType() {
            return feedRenderType;
        }

        public String getSplash() {
            return splash;
        }

        public int getSplashRenderType() {
            return splashRenderType;
        }

        public String getBanner() {
            return banner;
        }

        public int getBannerRenderType() {
            return bannerRenderType;
        }

        public String getInteraction() {
            return interaction;
        }

        public int getInteractionRenderType() {
            return interactionRenderType;
        }

        public String getReward() {
            return reward;
        }

        public int getRewardRenderType() {
            return rewardRenderType;
        }

        public String getFullscreen() {
            return fullscreen;
        }

        public int getFullscreenRenderType() {
            return fullscreenRenderType;
        }

        public String getInteractionfull() {
            return interactionfull;
        }

        public int getInteractionfullRenderType() {
            return interactionfullRenderType;
        }
    }

    /**
     * 一个广告位（code）的配置：各平台的广告id和渲染类型、联运开关、权重和原生模版。
     */
    public static class PositionBean {
        /**
         * code names the position, and the remaining fields give this position's settings per
         * platform.
         */
        private String code;
        private int type;
        private String boardName;
        private String boardToken;
        private String desc;
        /**
         * Each platform field holds that platform's ad id for this position and is paired with an
         * int render type. dk is the exception: it has no render type field.
         */
        private String csj;
        private int csjRenderType;
        private String gdt;
        private int gdtRenderType;
        private String dk;
        private String official;
        private int officialRenderType;
        private String ks;
        private int ksRenderType;
        private String ow;
        private int owRenderType;
        /**
         * TopOn 联运广告id
         */
        private String top_un;
        /**
         * 穿山甲聚合广告id
         */
        private String csj_un;
        /**
         * 大于 0 时走 TopOn
         */
        private int top_unEnable;
        /**
         * 大于 0 时走穿山甲聚合（top_unEnable 优先）
         */
        private int csj_unEnable;
        /**
         * Per-position weights in the same PriorityBean shape as AdConfigModel.priority; null when
         * absent.
         */
        private PriorityBean priority2020;
        /**
         * Template ratios and styles for this position only; null when the position has none.
         */
        private OriginalitiesBean originalities;

        public String getCode() {
            return code;
        }

        public int getType() {
            return type;
        }

        public String getBoardName() {
            return boardName;
        }

        public String getBoardToken() {
            return boardToken;
        }

        public String getDesc() {
            return desc;
        }

        public String getCsj() {
            return csj;
        }

        public int getCsjRenderType() {
            return csjRenderType;
        }

        public String getGdt() {
            return gdt;
        }

        public int getGdtRenderType() {
            return gdtRenderType;
        }

        public String getDk() {
            return dk;
        }

        public String getOfficial() {
            return official;
        }

        public int getOfficialRenderType() {
            return officialRenderType;
        }

        public String getKs() {
            return ks;
        }

        public int getKsRenderType() {
            return ksRenderType;
        }

        public String getOw() {
            return ow;
        }

        public int getOwRenderType() {
            return owRenderType;
        }

        public String getTop_un() {
            return top_un;
        }

        public String getCsj_un() {
            return csj_un;
        }

        public int getTop_unEnable() {
            return top_unEnable;
        }

        public int getCsj_unEnable() {
            return csj_unEnable;
        }

        public PriorityBean getPriority2020() {
            return priority2020;
        }

        public OriginalitiesBean getOriginalities() {
            return originalities;
        }
    }

    /**
     * 各平台的权重。type 为广告类型（默认优先级列表中使用），newPriority 为固定的平台顺序
     * （1 official、2 csj、3 gdt、4 dk、5 to、8 ks、10 ow）。
     */
    public static class PriorityBean {
        /**
         * Each platform weight is an int, and an absent key reads 0.
         */
        private int type;
        private int csj;
        private int gdt;
        private int dk;
        private int official;
        private int to;
        private int ks;
        private int ow;
        /**
         * Example: {2, 3, 1} orders the platforms csj, gdt, official, using the numbering in the
         * class comment.
         */
        private int[] newPriority;

        public int getType() {
            return type;
        }

        public int getCsj() {
            return csj;
        }

        public int getGdt() {
            return gdt;
        }

        public int getDk() {
            return dk;
        }

        public int getOfficial() {
            return official;
        }

        public int getTo() {
            return to;
        }

        public int getKs() {
            return ks;
        }

        public int getOw() {
            return ow;
        }

        /**
         * Returns the array itself, so writing into it changes the parsed config for every reader.
         */
        public int[] getNewPriority() {
            return newPriority;
        }
    }

    /**
     * 原生模版：每个平台的启用比例（0-100）和模版样式。
     */
    public static class OriginalitiesBean {
        /**
         * The fields come in pairs, a ratio for the platform followed by its style number; absent
         * keys read 0.
         */
        private int csj;
        private int csjStyle;
        private int gdt;
        private int gdtStyle;
        private int dk;
        private int dkStyle;
        private int official;
        private int officialStyle;
        private int to;
        private int toStyle;
        private int ks;
        private int ksStyle;
        private int ow;
        private int owStyle;

        public int getCsj() {
            return csj;
        }

        public int getCsjStyle() {
            return csjStyle;
        }

        public int getGdt() {
            return gdt;
        }

        public int getGdtStyle() {
            return gdtStyle;
        }

        public int getDk() {
            return dk;
        }

        public int getDkStyle() {
            return dkStyle;
        }

        public int getOfficial() {
            return official;
        }

        public int getOfficialStyle() {
            return officialStyle;
        }

        public int getTo() {
            return to;
        }

        public int getToStyle() {
            return toStyle;
        }

        public int getKs() {
            return ks;
        }

        public int getKsStyle() {
            return ksStyle;
        }

        public int getOw() {
            return ow;
        }

        public int getOwStyle() {
            return owStyle;
        }
    }

    /**
     * 联运平台按广告类型的开关（大于 0 为开启），以及聚合开屏的兜底代码位。
     */
    public static class UnitedEnable {
        /**
         * One switch for each of the seven ad types that PlatformBean has id fields for. Absent
         * keys read 0, which means off.
         */
        private int feedEnable;
        private int splashEnable;
        private int bannerEnable;
        private int interactionEnable;
        private int rewardEnable;
        private int fullscreenEnable;
        private int interactionfullEnable;
        /**
         * A code string rather than a switch; null when absent.
         */
        private String splashBottomCode;

        public int getFeedEnable() {
            return feedEnable;
        }

        public int getSplashEnable() {
            return splashEnable;
        }

        public int getBannerEnable() {
            return bannerEnable;
        }

        public int getInteractionEnable() {
            return interactionEnable;
        }

        public int getRewardEnable() {
            return rewardEnable;
        }

        public int getFullscreenEnable() {
            return fullscreenEnable;
        }

        public int getInteractionfullEnable() {
            return interactionfullEnable;
        }

        public String getSplashBottomCode() {
            return splashBottomCode;
        }
    }
}
