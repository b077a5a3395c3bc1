/*
 * Resolves the ad unit id, channel and render type to use for an ad slot code and ad type, reading
 * the config held by AppCompatConfigManager. getAdInfo is the main entry: it checks the vivo
 * config first, then the switchTo flag that forces the "backup" platform, then a position matched
 * by code, and last the per-type defaults and platform lists. A channel is chosen either from a
 * stored round-robin sequence (newPriority, with its cursor kept by AppCompatAdCacheUtil) or by a
 * weighted random draw. When an id string holds several comma-separated ids, one is picked by a
 * cached index under "opr_"+channel+type. Play counts for types 4 and 5 are kept in MMKV. Most
 * private helpers dereference getAdConfig() directly, so they need a loaded ad config.
 */
package com.tortaren.sdk.appcompat.utils;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatVivoAdConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

public class AppCompatAdUtil {

    /**
     * Returns the id of the first platform whose channel equals channelName. It returns null when
     * there is no config, the platform list is empty or nothing matches. A platform with a null
     * channel throws here, because equals is called on the platform's channel.
     */
    public static String getChannelAdId(String channelName) {
        if (AppCompatConfigManager.getInstance().getAdConfig() != null) {
            AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
            if (adConfig.getPlatform() != null && adConfig.getPlatform().size() > 0) {
                List<AppCompatAdConfig.PlatformBean> platforms = adConfig.getPlatform();
                for (AppCompatAdConfig.PlatformBean p : platforms) {
                    if (p.getChannel().equals(channelName)) {
                        return p.getId();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds an info from the platform whose channel is "backup", but labels it with channel
     * "top_un". Because "top_un" is also passed to getIndexAdId, the cached index key is
     * "opr_top_un"+type, not one based on "backup". Types 0 to 5 and 7 each read their own id list
     * and render type. Type 6 or any other value leaves info null.
     */
    public static AppCompatAdInfo getTopOnBackupAdInfo(int type) {
        AppCompatAdConfig.PlatformBean topOnPlatform = null;
        AppCompatAdInfo info = null;
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();

        if (adConfig != null) {
            List<AppCompatAdConfig.PlatformBean> platforms = adConfig.getPlatform();
            if (platforms != null && !platforms.isEmpty()) {
                for (AppCompatAdConfig.PlatformBean p : platforms) {
                    // The literal comes first in the equals call, so a platform with a null
                    // channel is skipped here instead of throwing.
                    if ("backup".equals(p.getChannel())) {
                        topOnPlatform = p;
                        break;
                    }
                }
                if (topOnPlatform != null) {
                    if (type == 0) { //信息流
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getFeed(), type), "top_un", topOnPlatform.getFeedRenderType());
                    } else if (type == 1) {//开屏
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getSplash(), type), "top_un", topOnPlatform.getSplashRenderType());
                    } else if (type == 2) { //banner
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getBanner(), type), "top_un", topOnPlatform.getBannerRenderType());
                    } else if (type == 3) {//插屏
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getInteraction(), type), "top_un", topOnPlatform.getInteractionRenderType());
                    } else if (type == 4) { // 激励
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getReward(), type), "top_un", topOnPlatform.getRewardRenderType());
                    } else if (type == 5) { //全屏视频
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getFullscreen(), type), "top_un", topOnPlatform.getFullscreenRenderType());
                    } else if (type == 7) { //插全屏
                        info = new AppCompatAdInfo(getIndexAdId("top_un", topOnPlatform.getInteractionfull(), type), "top_un", topOnPlatform.getInteractionfullRenderType());
                    }
                }
            }
        }
        // Marks results of this path as "backup". getAdInfo replaces the mark with "switchTo" when
        // it reaches this method through the switch flag.
        if (info != null)
            info.setSource("backup");
        return info;

    }

    /**
     * Same type dispatch as getTopOnBackupAdInfo, but it uses the platform whose channel equals
     * channelName, and that name is also the channel stored in the result and the index key. A
     * null channelName matches nothing, so the result is null. getAdId relies on this when
     * weightRandom gives no channel.
     */
    private static AppCompatAdInfo getAdIdWithChannel(String channelName, int type) {
        List<AppCompatAdConfig.PlatformBean> platforms = AppCompatConfigManager.getInstance().getAdConfig().getPlatform();
        AppCompatAdInfo info = null;
        AppCompatAdConfig.PlatformBean platform = null;
        if (platforms != null && platforms.size() > 0) {
            for (AppCompatAdConfig.PlatformBean p : platforms) {
                if (p.getChannel().equals(channelName)) {
                    platform = p;
                    break;
                }
            }

            // If no platform matched, or the type is not 0 to 5 or 7, info stays null.
            if (platform != null) {
                if (type == 0) { //信息流
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getFeed(), type), channelName, platform.getFeedRenderType());
                } else if (type == 1) {//开屏
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getSplash(), type), channelName, platform.getSplashRenderType());
                } else if (type == 2) { //banner
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getBanner(), type), channelName, platform.getBannerRenderType());
                } else if (type == 3) {//插屏
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getInteraction(), type), channelName, platform.getInteractionRenderType());
                } else if (type == 4) { // 激励
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getReward(), type), channelName, platform.getRewardRenderType());
                } else if (type == 5) { //全屏视频
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getFullscreen(), type), channelName, platform.getFullscreenRenderType());
                } else if (type == 7) { //插全屏
                    info = new AppCompatAdInfo(getIndexAdId(channelName, platform.getInteractionfull(), type), channelName, platform.getInteractionfullRenderType());
                }
            }
        }
        return info;
    }


    /**
     * Forces one channel. A position matched by code wins, and its id for that channel is used.
     * Only when no position matches does it fall back to the platform-wide ids. A position that
     * exists but has no id for the channel gives null, with no fallback.
     */
    public static AppCompatAdInfo getAdInfoWithChannel(String code, String channelName, int type) {
        AppCompatAdInfo info = null;
        AppCompatAdConfig.PositionBean position = getPosition(AppCompatConfigManager.getInstance().getAdConfig().getPosition(), code);
        if (position != null) {
            info = getAdInPositionWithChannel(position, channelName, type);
        } else {
            info = getAdIdWithChannel(channelName, type);
        }
        return info;
    }

    /**
     * Maps the channel name to the position's id list and render type. "dk" keeps render type 0
     * because no dk render getter is read. An unknown name, or an empty id list, leaves adId null
     * and the method returns null. channelName must not be null, since equals is called on it.
     */
    private static AppCompatAdInfo getAdInPositionWithChannel(AppCompatAdConfig.PositionBean position, String channelName, int type) {
        AppCompatAdInfo info = null;
        String adId = null;
        int renderType = 0;
        if (channelName.equals("csj")) { //穿山甲
            adId = getIndexAdId(channelName, position.getCsj(), type);
            renderType = position.getCsjRenderType();
        } else if (channelName.equals("gdt")) { //广点通
            adId = getIndexAdId(channelName, position.getGdt(), type);
            renderType = position.getGdtRenderType();
        } else if (channelName.equals("dk")) {
            adId = getIndexAdId(channelName, position.getDk(), type);
        } else if (channelName.equals("official")) { //官方
            adId = getIndexAdId(channelName, position.getOfficial(), type);
            renderType = position.getOfficialRenderType();
        } else if (channelName.equals("ks")) { //快手
            adId = getIndexAdId(channelName, position.getKs(), type);
            renderType = position.getKsRenderType();
        } else if (channelName.equals("ow")) {
            adId = getIndexAdId(channelName, position.getOw(), type);
            renderType = position.getOwRenderType();
        }
        if (adId != null) {
            info = new AppCompatAdInfo(adId, channelName, renderType);

            // Each board field is copied only when it is non-empty, so otherwise the info keeps
            // whatever the constructor set.
            if (!AppCompatCommonUtil.isEmptyString(position.getBoardName())) {
                info.setAdModuleName(position.getBoardName());
            }
            if (!AppCompatCommonUtil.isEmptyString(position.getBoardToken())) {
                info.setAdModule(position.getBoardToken());
            }
            if (!AppCompatCommonUtil.isEmptyString(position.getDesc())) {
                info.setDesc(position.getDesc());
            }
        }
        return info;
    }

    /**
     * 去获取广告id
     *
     * @param code 广告位编码
     * @param type 广告类型
     * @return 广告信息，未配置时为null
     */


    public static AppCompatAdInfo getAdInfo(String code, int type) {
        AppCompatAdInfo info = null;
        //vivo后台自己配置
        info = getVivoAdInfo(type);
        if (info != null) {
            return info;
        }

        //获取广告后台配置项
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfig == null) {
            return null;
        }
        //从topon拿广告
        if (adConfig.getSwitchTo() == 1) {
            info = getTopOnBackupAdInfo(type);
            if (info != null) {
                info.setSource("switchTo");
                return info;
            }
        }

        //广告位判断
        AppCompatAdConfig.PositionBean position = getPosition(AppCompatConfigManager.getInstance().getAdConfig().getPosition(), code);
        if (position != null) { //广告位已配置
            // The top_un flag is checked before csj_un. getUnitedAd returns null when the matching
            // united id is empty, and getAdId is then not consulted.
            if (position.getTop_unEnable() > 0) {
                info = getUnitedAd(position, "top_un");
            } else if (position.getCsj_unEnable() > 0) {
                info = getUnitedAd(position, "csj_un");
            } else {
                info = getAdId(position, type);
            }
        } else { //广告位未配置，获取默认配置
            // 联运配置
            if (AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getTop_unEnable() != null) {
                if (ifUnitedEnableWithType(type, AppCompatConfigManager.getInstance().getAdConfig().getTop_unEnable())) {
                    info = getUnitedDefaultAd(type, "top_un");
                }
            } else if (AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getCsj_unEnable() != null) {
                if (ifUnitedEnableWithType(type, AppCompatConfigManager.getInstance().getAdConfig().getCsj_unEnable())) {
                    info = getUnitedDefaultAd(type, "csj_un");
                }
            }
            // Both united paths can leave info null. For example, a disabled type or an empty
            // platform id for that type sends the call on to the per-type default priority.
            if (info == null) {
                info = getAdInfoWithDefaultPriority(type);
            }
        }
        return info;
    }

    /**
     * Finds the PriorityBean whose type equals the ad type. It first takes the next channel from
     * the stored sequence under key "type"+type, and once that is used up or absent it falls back
     * to a weighted draw. Example: with newPriority [2,3], the first call picks csj, the second
     * gdt, and every later call draws at random, because the cursor is never reset here.
     */
    private static AppCompatAdInfo getAdInfoWithDefaultPriority(int type) {
        AppCompatAdInfo info = null;
        AppCompatAdConfig.PriorityBean priority2020 = getDefaultPriority(AppCompatConfigManager.getInstance().getAdConfig().getPriority(), type);
        if (priority2020 != null) {
            String key = "type" + type;
            String channelName = getChannelAndUpdateIndex(priority2020, key);
            // A sequence code with no channel mapping (for example 6) also gives null here, so it
            // draws by weight, while the cursor has still moved on.
            if (channelName == null) { //权重
                HashMap<String, String> channelPriority = buildRandomMap(priority2020);
                channelName = weightRandom(channelPriority);
            }
            // A null or empty channel means no info. It does not retry other channels.
            if (channelName != null && !channelName.equals("")) { //切换其他联盟
                info = getAdIdWithChannel(channelName, type);
            }
        }
        return info;
    }

    /**
     * Linear search for the first position whose code equals the argument. A position with a null
     * code throws, since equals is called on it.
     */
    private static AppCompatAdConfig.PositionBean getPosition(List<AppCompatAdConfig.PositionBean> positions, String code) {
        AppCompatAdConfig.PositionBean positionBean = null;
        if (positions != null && positions.size() > 0) {
            for (AppCompatAdConfig.PositionBean p : positions) {
                if (p.getCode().equals(code)) {
                    positionBean = p;
                    break;
                }
            }
        }
        return positionBean;
    }


    /**
     * Draws a channel by the position's own priority2020 weights and reads that channel's id list
     * and render type from the position. For a channel other than "dk" or "to" that has no id on
     * the position, it falls back to the platform-wide ids through getAdIdWithChannel. Without
     * priority2020, the per-type default priority is used instead.
     */
    private static AppCompatAdInfo getAdId(AppCompatAdConfig.PositionBean position, int type) {

        String channelName = null;
        String adId = null;
        AppCompatAdInfo info = null;
        int renderType = 0;
        AppCompatAdConfig.PriorityBean priority2020 = position.getPriority2020();
        if (priority2020 != null) {
            HashMap<String, String> channelPriority = buildRandomMap(priority2020);
            channelName = weightRandom(channelPriority);
            if (channelName != null && channelName.equals("csj")) { //穿山甲
                adId = getIndexAdId(channelName, position.getCsj(), type);
                renderType = position.getCsjRenderType();
            } else if (channelName != null && channelName.equals("gdt")) { //广点通
                adId = getIndexAdId(channelName, position.getGdt(), type);
                renderType = position.getGdtRenderType();
            } else if (channelName != null && channelName.equals("official")) { //官方
                renderType = position.getOfficialRenderType();
                adId = getIndexAdId(channelName, position.getOfficial(), type);
            } else if (channelName != null && channelName.equals("ks")) { //快手
                renderType = position.getKsRenderType();
                adId = getIndexAdId(channelName, position.getKs(), type);
            } else if (channelName != null && channelName.equals("ow")) {
                renderType = position.getOwRenderType();
                adId = getIndexAdId(channelName, position.getOw(), type);
            }
            // "dk" and "to" are not looked up in the chain above, so they always get an info whose
            // adId is null and whose render type is 0.
            if (channelName != null && (channelName.equals("dk") || channelName.equals("to"))) {
                info = new AppCompatAdInfo(adId, channelName, renderType);
            } else {
                if (adId == null) {
                    info = getAdIdWithChannel(channelName, type);
                } else {
                    info = new AppCompatAdInfo(adId, channelName, renderType);
                }
            }
        } else {
            info = getAdInfoWithDefaultPriority(type);
        }

        // The outer check makes every board field depend on a non-empty board name. For example, a
        // position with a token but no name gets neither copied.
        if (!AppCompatCommonUtil.isEmptyString(position.getBoardName()) && info != null) {
            if (!AppCompatCommonUtil.isEmptyString(position.getBoardName())) {
                info.setAdModuleName(position.getBoardName());
            }
            if (!AppCompatCommonUtil.isEmptyString(position.getBoardToken())) {
                info.setAdModule(position.getBoardToken());
            }
            if (!AppCompatCommonUtil.isEmptyString(position.getDesc())) {
                info.setDesc(position.getDesc());
            }
        }
        return info;
    }

    /**
     * Reads the stored cursor for key, maps the code at that cursor to a channel, and saves
     * cursor+1. The cursor never wraps, so the sequence runs once per key, and after that this
     * returns null.
     */
    private static String getChannelAndUpdateIndex(AppCompatAdConfig.PriorityBean priority2020, String key) {
        String channelName = null;
        if (priority2020.getNewPriority() != null && priority2020.getNewPriority().length > 0) {
            int length = priority2020.getNewPriority().length;
            int index = AppCompatAdCacheUtil.readAdIndex(key);
            if (index < length) {
                channelName = getChannelWithNewPriority(priority2020.getNewPriority()[index]);
                index++;
                AppCompatAdCacheUtil.writeAdIndex(key, index);
            }
        }
        return channelName;
    }

    /**
     * Maps numeric sequence codes to channel names. Codes other than 1 to 5, 8 and 10 give null.
     */
    private static String getChannelWithNewPriority(int type) {
        String channel = null;
        switch (type) {
            case 1:
                channel = "official";  //官方
                break;
            case 2:
                channel = "csj";  //穿山甲
                break;
            case 3:
                channel = "gdt";  //广点通
                break;
            case 4:
                channel = "dk";  //DK
                break;
            case 5:
                channel = "to";  //TO
                break;
            case 8:
                channel = "ks";  //快手
                break;
            case 10:
                channel = "ow";
                break;
        }
        return channel;
    }

    /**
     * Builds the channel-to-weight map for weightRandom. Example: csj=3, gdt=0, ks=1 gives
     * {"csj":"3","ks":"1"}, because only positive weights are kept.
     */
    private static HashMap<String, String> buildRandomMap(AppCompatAdConfig.PriorityBean priority2020) {
        HashMap<String, String> map = new HashMap<>();
        if (priority2020.getCsj() > 0 || priority2020.getGdt() > 0 || priority2020.getDk() > 0 || priority2020.getOfficial() > 0 || priority2020.getTo() > 0 || priority2020.getKs() > 0 || priority2020.getOw() > 0) {
            if (priority2020.getCsj() > 0) {
                map.put("csj", priority2020.getCsj() + "");
            }
            if (priority2020.getGdt() > 0) {
                map.put("gdt", priority2020.getGdt() + "");
            }
            if (priority2020.getDk() > 0) {
                map.put("dk", priority2020.getDk() + "");
            }
            if (priority2020.getOfficial() > 0) {
                map.put("official", priority2020.getOfficial() + "");
            }
            if (priority2020.getTo() > 0) {
                map.put("to", priority2020.getTo() + "");
            }
            if (priority2020.getKs() > 0) {
                map.put("ks", priority2020.getKs() + "");
            }
            if (priority2020.getOw() > 0) {
                map.put("ow", priority2020.getOw() + "");
            }
        } else {
            // When no weight is positive, each channel whose weight is zero gets an equal weight
            // of 10, and negative ones are left out. If every weight is negative, the map is empty
            // and weightRandom returns null.
            if (priority2020.getCsj() >= 0) {
                map.put("csj", "10");
            }
            if (priority2020.getGdt() >= 0) {
                map.put("gdt", "10");
            }
            if (priority2020.getDk() >= 0) {
                map.put("dk", "10");
            }
            if (priority2020.getOfficial() >= 0) {
                map.put("official", "10");
            }
            if (priority2020.getTo() >= 0) {
                map.put("to", "10");
            }
            if (priority2020.getKs() >= 0) {
                map.put("ks", "10");
            }
            if (priority2020.getOw() >= 0) {
                map.put("ow", "10");
            }
        }
        return map;
    }

    /**
     * Returns the first priority entry whose type equals the ad type, or null when the list is
     * null, empty or has no match.
     */
    private static AppCompatAdConfig.PriorityBean getDefaultPriority(List<AppCompatAdConfig.PriorityBean> priorities, int type) {
        AppCompatAdConfig.PriorityBean priority = null;
        if (priorities != null && priorities.size() > 0) {
            for (AppCompatAdConfig.PriorityBean p : priorities) {
                if (p.getType() == type) {
                    priority = p;
                    break;
                }
            }
        }
        return priority;
    }

    /**
     * 权重随机算法
     *
     * @param priorityMap 权重map，map的key为渠道，value为权重
     * @return 随机得到的key，map为空时返回null
     */
    public static String weightRandom(Map<String, String> priorityMap) {
        String result = null;
        // Callers must supply at least one positive weight. If every weight is zero or below,
        // weightList stays empty and nextInt(0) throws IllegalArgumentException.
        if (priorityMap.size() > 0) {
            Set<String> keySet = priorityMap.keySet();
            //根据权重构建随机区域
            List<String> weightList = new ArrayList<>();

            for (String key : keySet) {
                int weight = Integer.parseInt(Objects.requireNonNull(priorityMap.get(key)));
                // Each key gets weight slots. With {"csj":"2","gdt":"1"} the list holds 2 csj and
                // 1 gdt entries, so csj wins 2 times in 3. buildRandomMap puts in positive weights
                // only. Values must parse as int, and a null value throws here.
                for (int i = 0; i < weight; i++) {
                    weightList.add(key);
                }
            }

            //随机生成的区域当成index，获取数据
            Random random = new Random();
            // The index is uniform over all slots, so each key's chance is its weight divided by
            // the total weight.
            int index = random.nextInt(weightList.size());
            result = weightList.get(index);
        }
        return result;
    }

    /**
     * 原生模版
     *
     * @param code        广告位编码
     * @param channelName 渠道
     * @return 模版样式，未命中时为0
     */
    public static int getOriginalityStyle(String code, String channelName) {
        // Returns the position's style for the channel with probability percent/100, and 0
        // otherwise. Example: percent 30 truncates Math.random()*100 to 0..99, and only 0..29 keep
        // the style, a 30% chance. Percent 100 or more always keeps it. An unknown channel leaves
        // percent 0, so the result is 0. Known channels need getOriginalities() to be non-null.
        int styleId = 0;
        int percent = 0;
        AppCompatAdConfig.PositionBean position = AppCompatAdUtil.getPosition(AppCompatConfigManager.getInstance().getAdConfig().getPosition(), code);
        if (position != null && channelName != null) {
            if (channelName.equals("csj")) {
                styleId = position.getOriginalities().getCsjStyle();
                percent = position.getOriginalities().getCsj();
            } else if (channelName.equals("gdt")) {
                styleId = position.getOriginalities().getGdtStyle();
                percent = position.getOriginalities().getGdt();
            } else if (channelName.equals("dk")) {
                styleId = position.getOriginalities().getDkStyle();
                percent = position.getOriginalities().getDk();
            } else if (channelName.equals("official")) {
                styleId = position.getOriginalities().getOfficialStyle();
                percent = position.getOriginalities().getOfficial();
            } else if (channelName.equals("to")) {
                styleId = position.getOriginalities().getToStyle();
                percent = position.getOriginalities().getTo();
            } else if (channelName.equals("ks")) {
                styleId = position.getOriginalities().getKsStyle();
                percent = position.getOriginalities().getKs();
            } else if (channelName.equals("ow")) {
                styleId = position.getOriginalities().getOwStyle();
                percent = position.getOriginalities().getOw();
            }
            if (percent > 0) {
                //随机模版样式
                int originality = (int) (Math.random() * 100);
                if (originality >= percent) {
                    styleId = 0;
                }
            } else {
                styleId = 0;
            }
        }
        return styleId;
    }

    /**
     * Picks one id from a comma-separated list. An empty string gives null, and a string without a
     * comma is returned whole. Otherwise the cached index is clamped to the list. Example: "a,b,c"
     * with index 5 gives "c", and index -1 gives "a".
     */
    private static String getIndexAdId(String channel, String ids, int type) {
        String adId = null;
        if (AppCompatCommonUtil.isEmptyString(ids)) {
            return adId;
        }
        if (!ids.contains(",")) {
            return ids;
        }
        List<String> adIds = Arrays.asList(ids.split(","));
        // split drops trailing empty strings, so "a,b," gives [a,b], and "," alone gives an empty
        // list, which returns null.
        if (adIds.size() > 0) {
            int index = getAdIdIndex(channel, type);
            if (index < 0) {
                index = 0;
            }
            if (index >= adIds.size()) {
                adId = adIds.get(adIds.size() - 1);
            } else {
                adId = adIds.get(index);
            }
        }
        return adId;
    }

    /**
     * Reads the cached index under "opr_"+channel+type, for example "opr_csj2" for channel csj and
     * type 2. An empty channel gives 0. This class only reads these keys and never writes them.
     */
    private static int getAdIdIndex(String channel, int type) {
        if (AppCompatCommonUtil.isEmptyString(channel)) {
            return 0;
        }
        String key = "opr_" + channel + type;
        return AppCompatAdCacheUtil.readAdIndex(key);
    }

    //缓存广告播放次数
    public static void cacheVideoCount(final int type) {
        // Counts only types 4 and 5. MMKV's decodeInt gives 0 for a missing key, so the first call
        // stores 1. A negative stored count is written back unchanged.
        if (type == 5 || type == 4) {
            final String key = "video_count_" + type;
            int lastCount = getVideoCount(type);
            if (lastCount >= 0) {
                lastCount++;
            }
            MMKV.defaultMMKV().encode(key, lastCount);
        }
    }

    //获取广告播放的次数
    public static int getVideoCount(final int type) {
        // Every other type gives -1, which callers can tell apart from a real count.
        if (type == 5 || type == 4) {
            final String key = "video_count_" + type;
            return MMKV.defaultMMKV().decodeInt(key);
        }
        return -1;
    }

    //次要平台
    public static String getBackupChannel(String channel) {
        if (AppCompatCommonUtil.isEmptyString(channel)) {
            return null;
        }
        List<String> channels = getBackupChannelList(channel);
        if (channels.size() == 0) {
            return null;
        }
        return getBackupChannel(channels);
    }

    /**
     * Collects, in platform-list order, the csj, ks and gdt channels that differ from the given
     * one. A channel listed twice is added twice, which doubles its chance in the draw.
     */
    private static List<String> getBackupChannelList(String channel) {
        List<String> results = new ArrayList<>();
        if (AppCompatConfigManager.getInstance().getAdConfig() != null) {
            AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
            if (adConfig.getPlatform() != null && adConfig.getPlatform().size() > 0) {
                List<AppCompatAdConfig.PlatformBean> platforms = adConfig.getPlatform();
                for (AppCompatAdConfig.PlatformBean p : platforms) {
                    if (!p.getChannel().equals(channel)) {
                        if (p.getChannel().equals("csj") || p.getChannel().equals("ks") || p.getChannel().equals("gdt")) {
                            results.add(p.getChannel());
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * One candidate is returned directly. With several, each has an equal chance of being drawn.
     */
    private static String getBackupChannel(List<String> channels) {
        if (channels.size() == 1) {
            return channels.get(0);
        } else {
            Random random = new Random();
            int index = random.nextInt(channels.size());
            if (index < channels.size()) {
                return channels.get(index);
            }
        }
        return null;
    }

    /**
     * Reads the position's united id for "top_un" or "csj_un". Any other key, or an empty id,
     * gives null. The render type is always 0, and the board fields are copied only when
     * non-empty. positionBean must not be null.
     */
    public static AppCompatAdInfo getUnitedAd(AppCompatAdConfig.PositionBean positionBean, String unitedKey) {
        AppCompatAdInfo info = null;
        if (AppCompatCommonUtil.isEmptyString(unitedKey)) {
            return info;
        }
        String adId = null;
        if (unitedKey.equals("top_un")) { //Topon联运
            adId = positionBean.getTop_un();
        } else if (unitedKey.equals("csj_un")) { //穿山甲联运
            adId = positionBean.getCsj_un();
        }
        if (!AppCompatCommonUtil.isEmptyString(adId)) {
            info = new AppCompatAdInfo(adId, unitedKey, 0);
            if (!AppCompatCommonUtil.isEmptyString(positionBean.getBoardName())) {
                info.setAdModuleName(positionBean.getBoardName());
            }
            if (!AppCompatCommonUtil.isEmptyString(positionBean.getBoardToken())) {
                info.setAdModule(positionBean.getBoardToken());
            }
            if (!AppCompatCommonUtil.isEmptyString(positionBean.getDesc())) {
                info.setDesc(positionBean.getDesc());
            }
        }
        return info;
    }


    /**
     * 联运
     */
    public static AppCompatAdInfo getUnitedDefaultAd(int type, String unitedKey) {

        // Finds the platform whose channel equals unitedKey and returns its id for the type. Here
        // the whole id string is used as given, without the comma splitting done by getIndexAdId.
        // Render type is always 0. Type 6, an unknown type or an empty id gives null.
        AppCompatAdConfig.PlatformBean unitedPlatform = null;
        AppCompatAdInfo info = null;
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfig != null && AppCompatConfigManager.getInstance().getAdConfig().getPlatform() != null && AppCompatConfigManager.getInstance().getAdConfig().getPlatform().size() > 0) {
            List<AppCompatAdConfig.PlatformBean> platforms = AppCompatConfigManager.getInstance().getAdConfig().getPlatform();
            for (AppCompatAdConfig.PlatformBean p : platforms) {
                if (p.getChannel().equals(unitedKey)) {
                    unitedPlatform = p;
                    break;
                }
            }
        }
        if (unitedPlatform != null) {
            if (type == 4) { // 激励
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getReward())) {
                    info = new AppCompatAdInfo(unitedPlatform.getReward(), unitedKey, 0);
                }
            } else if (type == 0) { //信息流
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getFeed())) {
                    info = new AppCompatAdInfo(unitedPlatform.getFeed(), unitedKey, 0);
                }
            } else if (type == 3) {//插屏
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getInteraction())) {
                    info = new AppCompatAdInfo(unitedPlatform.getInteraction(), unitedKey, 0);
                }
            } else if (type == 5) {
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getFullscreen())) {
                    info = new AppCompatAdInfo(unitedPlatform.getFullscreen(), unitedKey, 0);
                }
            } else if (type == 1) { //开屏
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getSplash())) {
                    info = new AppCompatAdInfo(unitedPlatform.getSplash(), unitedKey, 0);
                }
            } else if (type == 2) { //banner
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getBanner())) {
                    info = new AppCompatAdInfo(unitedPlatform.getBanner(), unitedKey, 0);
                }
            } else if (type == 7) {
                if (!AppCompatCommonUtil.isEmptyString(unitedPlatform.getInteractionfull())) {
                    info = new AppCompatAdInfo(unitedPlatform.getInteractionfull(), unitedKey, 0);
                }
            }
        }

        return info;
    }

    /**
     * 判断联运各类型对应配置是否存在
     *
     * @param type 广告类型
     * @return 是否开启
     */
    private static boolean ifUnitedEnableWithType(int type, AppCompatAdConfig.UnitedEnable unitedEnable) {
        // A type is enabled when its flag is above 0. Types other than 0 to 5 and 7 are never
        // enabled.
        boolean result = false;
        if (type == 4) { // 激励
            result = unitedEnable.getRewardEnable() > 0;
        } else if (type == 0) { //信息流
            result = unitedEnable.getFeedEnable() > 0;
        } else if (type == 3) {//插屏
            result = unitedEnable.getInteractionEnable() > 0;
        } else if (type == 5) { //全屏视频
            result = unitedEnable.getFullscreenEnable() > 0;
        } else if (type == 1) { //开屏
            result = unitedEnable.getSplashEnable() > 0;
        } else if (type == 2) { //banner
            result = unitedEnable.getBannerEnable() > 0;
        } else if (type == 7) { //插全屏
            result = unitedEnable.getInteractionfullEnable() > 0;
        }
        return result;
    }

    /**
     * Serves only type 0, and only for a position whose own type is 0, taking its csj_un id
     * through getUnitedAd. A missing config, an unmatched code or a position of another type gives
     * null.
     */
    public static AppCompatAdInfo getNativePositionAdInfo(String code, int type) {
        AppCompatAdInfo info = null;
        if (type != 0) {
            return info;
        }

        //获取广告后台配置项
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfig == null) {
            return null;
        }

        //广告位判断
        AppCompatAdConfig.PositionBean position = getPosition(AppCompatConfigManager.getInstance().getAdConfig().getPosition(), code);
        if (position != null) { //广告位已配置
            if (position.getType() == 0) {
                info = getUnitedAd(position, "csj_un");
            } else {
                info = null;
            }
        }
        return info;
    }


    /**
     * Builds an info only for type 1 (splash id) and type 4 (reward id), with channel "vivo" and
     * the type number as the third argument. It builds the info even when the configured id is
     * null or empty, so getAdInfo returns it and skips all other sources.
     */
    public static AppCompatAdInfo getVivoAdInfo(int type) {
        AppCompatVivoAdConfig config = AppCompatConfigManager.getInstance().getVivoAdConfig();
        if (config == null) {
            return null;
        }

        AppCompatAdInfo info = null;
        if (type == 1) {
            info = new AppCompatAdInfo(config.getSplash(), "vivo", 1);
        } else if (type == 4) {
            info = new AppCompatAdInfo(config.getReward(), "vivo", 4);
        }
        return info;
    }
}
