package com.tortaren.sdk.appcompat.utils;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 广告轮换下标的存储（默认MMKV），供AppCompatAdUtil使用：
 * <ul>
 * <li>"opr_" + 渠道 + 类型（如"opr_csj4"）：逗号分隔的广告id列表里本轮使用第几个。
 * 每来一次新配置（启动与轮询）轮到下一个id；列表变了就从第一个开始。</li>
 * <li>"type" + 类型（如"type4"）：默认优先级newPriority顺序已走到第几步（AppCompatAdUtil自己往前走）。
 * 新配置里该类型的顺序变了（或没有了）才从头开始。</li>
 * </ul>
 */
public class AppCompatAdCacheUtil {

    /**
     * Ad type codes that carry ids and priorities: feed, splash, banner, interaction, reward,
     * fullscreen, interaction-full.
     */
    private static final int[] AD_TYPES = {0, 1, 2, 3, 4, 5, 7};

    /**
     * Suffix of the key that keeps what an index was computed against (the id list, or the
     * priority order), so a changed config can be recognised.
     */
    private static final String SOURCE_SUFFIX = "_src";

    public static int readAdIndex(String key) {
        if (AppCompatCommonUtil.isEmptyString(key)) {
            return 0;
        }
        return MMKV.defaultMMKV().decodeInt(key);
    }

    public static void writeAdIndex(String key, int index) {
        if (AppCompatCommonUtil.isEmptyString(key)) {
            return;
        }
        MMKV.defaultMMKV().encode(key, index);
    }

    /**
     * 新配置到达时校验并更新下标
     */
    public static synchronized void checkAndUpdateAdIndexes(AppCompatAdConfig.AdConfigModel model) {
        if (model == null) {
            return;
        }
        updateAdIdIndexes(model.getPlatform());
        updatePriorityIndexes(model.getPriority());
    }

    private static void updateAdIdIndexes(List<AppCompatAdConfig.PlatformBean> platforms) {
        if (platforms == null) {
            return;
        }
        // AppCompatAdUtil uses the first platform of a channel, so later duplicates are skipped.
        Set<String> seen = new HashSet<>();
        for (AppCompatAdConfig.PlatformBean platform : platforms) {
            if (platform == null || platform.getChannel() == null) {
                continue;
            }
            // The backup platform's ids are read under the "top_un" key (getTopOnBackupAdInfo).
            String channel = "backup".equals(platform.getChannel()) ? "top_un" : platform.getChannel();
            if (!seen.add(channel)) {
                continue;
            }
            for (int type : AD_TYPES) {
                rotateAdIdIndex("opr_" + channel + type, getIds(platform, type));
            }
        }
    }

    private static void rotateAdIdIndex(String key, String ids) {
        MMKV mmkv = MMKV.defaultMMKV();
        String current = ids == null ? "" : ids;
        String previous = mmkv.decodeString(key + SOURCE_SUFFIX);
        // Counted the way AppCompatAdUtil splits the list (trailing empty entries dropped).
        int count = current.contains(",") ? current.split(",").length : 1;
        int index;
        if (!current.equals(previous)) {
            index = 0;
            mmkv.encode(key + SOURCE_SUFFIX, current);
        } else if (count > 1) {
            index = readAdIndex(key);
            index = (index < 0 || index >= count - 1) ? 0 : index + 1;
        } else {
            index = 0;
        }
        writeAdIndex(key, index);
    }

    private static void updatePriorityIndexes(List<AppCompatAdConfig.PriorityBean> priorities) {
        MMKV mmkv = MMKV.defaultMMKV();
        for (int type : AD_TYPES) {
            String key = "type" + type;
            String current = "";
            if (priorities != null) {
                for (AppCompatAdConfig.PriorityBean priority : priorities) {
                    // The first entry of a type is the one AppCompatAdUtil uses.
                    if (priority != null && priority.getType() == type) {
                        current = priority.getNewPriority() == null ? "" : Arrays.toString(priority.getNewPriority());
                        break;
                    }
                }
            }
            String previous = mmkv.decodeString(key + SOURCE_SUFFIX);
            if (!current.equals(previous)) {
                writeAdIndex(key, 0);
                mmkv.encode(key + SOURCE_SUFFIX, current);
            }
        }
    }

    private static String getIds(AppCompatAdConfig.PlatformBean platform, int type) {
        switch (type) {
            case 0:
                return platform.getFeed();
            case 1:
                return platform.getSplash();
            case 2:
                return platform.getBanner();
            case 3:
                return platform.getInteraction();
            case 4:
                return platform.getReward();
            case 5:
                return platform.getFullscreen();
            case 7:
                return platform.getInteractionfull();
            default:
                return null;
        }
    }
}
