/*
 * Fills a Serializable dialog model from a json object, with nested classes for the ad to play,
 * the coin text, the account text and an icon. jsonToObject always creates adConfig and textInfo,
 * while accountInfo and icon depend on whether their keys hold json objects. The AdConfig and Icon
 * factories are package-visible, so the second video dialog model reuses them.
 */
package com.tortaren.sdk.appcompat.model.deliver;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 视频弹窗 1 的内容（金币动画 + 之后播放的视频广告），由 H5 传来的 json 填充。
 * json 的 key 与字段名相同：adConfig {time, adType, adCode}、textInfo {preDesc, number, unit}、
 * accountInfo {accountDesc}、icon {iconUrl}。
 */
public class AppCompatPullVideoDialogModel implements Serializable {
    /**
     * 之后播放的广告，不为 null
     */
    public AdConfig adConfig;
    /**
     * 金币文案，不为 null
     */
    public TextInfo textInfo;
    /**
     * 账户余额文案，json 中没有时为 null
     */
    public AccountInfo accountInfo;
    /**
     * 图标，json 中没有时为 null
     */
    public Icon icon;

    public void jsonToObject(JSONObject object) {
        if (object == null) {
            // A null input is treated as an empty object, so every part falls back to its
            // missing-key default instead of throwing.
            object = new JSONObject();
        }
        adConfig = AdConfig.fromJson(object.optJSONObject("adConfig"));
        JSONObject text = object.optJSONObject("textInfo");
        // textInfo is always created; without a textInfo object, each string is set to "", which
        // is also what optString gives for a missing key inside a present object.
        textInfo = new TextInfo();
        if (text != null) {
            textInfo.preDesc = text.optString("preDesc");
            textInfo.number = text.optString("number");
            textInfo.unit = text.optString("unit");
        } else {
            textInfo.preDesc = "";
            textInfo.number = "";
            textInfo.unit = "";
        }
        // optJSONObject also returns null when the key holds a non-object value, so that case
        // leaves accountInfo null as well.
        JSONObject account = object.optJSONObject("accountInfo");
        if (account != null) {
            accountInfo = new AccountInfo();
            accountInfo.accountDesc = account.optString("accountDesc");
        } else {
            accountInfo = null;
        }
        icon = Icon.fromJson(object.optJSONObject("icon"));
    }

    /**
     * 弹窗之后播放的广告：time 秒后播放，adType 4 激励视频、5 全屏视频
     */
    public static class AdConfig implements Serializable {
        public int time;
        public int adType;
        public String adCode;

        /**
         * A null input still yields a config, with time 0, adType 0 and adCode null; a present
         * object with no adCode gives "" instead.
         */
        static AdConfig fromJson(JSONObject object) {
            AdConfig config = new AdConfig();
            if (object != null) {
                config.time = object.optInt("time");
                config.adType = object.optInt("adType");
                config.adCode = object.optString("adCode");
            }
            return config;
        }
    }

    public static class TextInfo implements Serializable {
        public String preDesc;
        public String number;
        public String unit;
    }

    public static class AccountInfo implements Serializable {
        public String accountDesc;
    }

    public static class Icon implements Serializable {
        public String iconUrl;

        /**
         * Unlike AdConfig, a missing object gives null rather than an empty Icon, so callers must
         * null-check icon.
         */
        static Icon fromJson(JSONObject object) {
            if (object == null) {
                return null;
            }
            Icon icon = new Icon();
            icon.iconUrl = object.optString("iconUrl");
            return icon;
        }
    }
}
