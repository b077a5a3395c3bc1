/*
 * Holds template settings as plain mutable values: top-level strings for tips, a privacy setting
 * and app identifiers, plus nested groups for download prompts, bottom navigation and the risk
 * thresholds. Nothing here validates, parses or defaults a value, so unset references stay null,
 * ints stay 0 and booleans stay false, and callers decide what each string means.
 * BottomNavigationList, Download and GuideInfo are inner classes, so each of their instances
 * belongs to an enclosing AppCompatTemplate, while RiskIndicator is static and stands alone. The
 * lists and the int array are stored and returned as the very references the setters received.
 */
package com.tortaren.sdk.appcompat.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 接口模板数据模型
 */
public class AppCompatTemplate implements Serializable {
    /**
     * 激励视频提示语
     */
    private String rewardVideoTips;
    /**
     * Kept as a raw String rather than a boolean; this class never interprets it, so callers must
     * agree on its accepted values.
     */
    private String showRewardVideoTips;
    /**
     * 下载弹窗模块
     */
    private Download download;
    /**
     * Also a raw String with no parsing here; null until a setter or mapper fills it.
     */
    private String requirePrivacyAgreement;
    /**
     * This identifier and the three after it are opaque strings with no format or emptiness
     * checks, each null until set.
     */
    private String umengAppkey;
    private String umengMessageSecret;
    private String weChatAppID;
    private String xiQuAppID;
    /**
     * Same type as the next field and as each element of channelNavigationList, so one reading
     * routine can handle all three.
     */
    private BottomNavigationList bottomNavigationList;
    private BottomNavigationList verifyBottomNavigationList;
    /**
     * Each element is an inner-class instance; the list is stored as given, so later changes to it
     * by the caller show through the getter.
     */
    private List<BottomNavigationList> channelNavigationList;

    public String getShowRewardVideoTips() {
        return showRewardVideoTips;
    }

    public void setShowRewardVideoTips(String showRewardVideoTips) {
        this.showRewardVideoTips = showRewardVideoTips;
    }

    public String getRewardVideoTips() {
        return rewardVideoTips;
    }

    public void setRewardVideoTips(String rewardVideoTips) {
        this.rewardVideoTips = rewardVideoTips;
    }

    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
    }


    public String getUmengAppkey() {
        return umengAppkey;
    }

    public void setUmengAppkey(String umengAppkey) {
        this.umengAppkey = umengAppkey;
    }

    public String getUmengMessageSecret() {
        return umengMessageSecret;
    }

    public void setUmengMessageSecret(String umengMessageSecret) {
        this.umengMessageSecret = umengMessageSecret;
    }

    public String getWeChatAppID() {
        return weChatAppID;
    }

    public void setWeChatAppID(String weChatAppID) {
        this.weChatAppID = weChatAppID;
    }

    public String getXiQuAppID() {
        return xiQuAppID;
    }

    public String getRequirePrivacyAgreement() {
        return requirePrivacyAgreement;
    }

    public void setRequirePrivacyAgreement(String requirePrivacyAgreement) {
        this.requirePrivacyAgreement = requirePrivacyAgreement;
    }

    public void setXiQuAppID(String xiQuAppID) {
        this.xiQuAppID = xiQuAppID;
    }

    public BottomNavigationList getBottomNavigationList() {
        return bottomNavigationList;
    }

    public void setBottomNavigationList(BottomNavigationList bottomNavigationList) {
        this.bottomNavigationList = bottomNavigationList;
    }

    public BottomNavigationList getVerifyBottomNavigationList() {
        return verifyBottomNavigationList;
    }

    public void setVerifyBottomNavigationList(BottomNavigationList verifyBottomNavigationList) {
        this.verifyBottomNavigationList = verifyBottomNavigationList;
    }

    public List<BottomNavigationList> getChannelNavigationList() {
        return channelNavigationList;
    }

    public void setChannelNavigationList(List<BottomNavigationList> channelNavigationList) {
        this.channelNavigationList = channelNavigationList;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this template's
     * value.
     */
    public int[] getLiveStateInterval() {
        return liveStateInterval;
    }

    public void setLiveStateInterval(int[] liveStateInterval) {
        this.liveStateInterval = liveStateInterval;
    }

    /**
     * Declared after its accessors, which Java allows; null until set, and nothing checks its
     * length before callers index into it.
     */
    private int[] liveStateInterval;



    public RiskIndicator getRiskIndicator() {
        return riskIndicator;
    }

    public void setRiskIndicator(RiskIndicator riskIndicator) {
        this.riskIndicator = riskIndicator;
    }

    /**
     * Null until set, so code reading any threshold through getRiskIndicator() must check for null
     * first.
     */
    private RiskIndicator riskIndicator;

    /**
     * Static nested, so it can be created without an enclosing template. Every threshold is a
     * plain int defaulting to 0, with no range checks, so negative values are stored as given.
     */
    public static class RiskIndicator {
        private int displayCount;
        private int multiAdCount;
        private int multiClickCount;
        private int ctrDisplayCount;
        private int ctr;
        private int ecpmDuration;
        private int ecpm;
        private int ecpmCount;
        /**
         * The only boolean in the group; false unless set.
         */
        private boolean showExitNow;
        private int limit;
        private int splashLimit;
        private int feedLimit;
        private int clickManyTimesInterval;

        public int getClickManyTimesInterval() {
            return clickManyTimesInterval;
        }

        public void setClickManyTimesInterval(int clickManyTimesInterval) {
            this.clickManyTimesInterval = clickManyTimesInterval;
        }

        public int getDisplayCount() {
            return displayCount;
        }

        public void setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
        }

        public int getMultiAdCount() {
            return multiAdCount;
        }

        public void setMultiAdCount(int multiAdCount) {
            this.multiAdCount = multiAdCount;
        }

        public int getMultiClickCount() {
            return multiClickCount;
        }

        public void setMultiClickCount(int multiClickCount) {
            this.multiClickCount = multiClickCount;
        }

        public int getCtrDisplayCount() {
            return ctrDisplayCount;
        }

        public void setCtrDisplayCount(int ctrDisplayCount) {
            this.ctrDisplayCount = ctrDisplayCount;
        }

        public int getCtr() {
            return ctr;
        }

        public void setCtr(int ctr) {
            this.ctr = ctr;
        }

        public int getEcpmDuration() {
            return ecpmDuration;
        }

        public void setEcpmDuration(int ecpmDuration) {
            this.ecpmDuration = ecpmDuration;
        }

        public int getEcpm() {
            return ecpm;
        }

        public void setEcpm(int ecpm) {
            this.ecpm = ecpm;
        }

        public int getEcpmCount() {
            return ecpmCount;
        }

        public void setEcpmCount(int ecpmCount) {
            this.ecpmCount = ecpmCount;
        }

        public boolean isShowExitNow() {
            return showExitNow;
        }

        public void setShowExitNow(boolean showExitNow) {
            this.showExitNow = showExitNow;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getSplashLimit() {
            return splashLimit;
        }

        public void setSplashLimit(int splashLimit) {
            this.splashLimit = splashLimit;
        }

        public int getFeedLimit() {
            return feedLimit;
        }

        public void setFeedLimit(int feedLimit) {
            this.feedLimit = feedLimit;
        }
    }

    /**
     * Being an inner class, it must be created through a template instance, as in template.new
     * BottomNavigationList().
     */
    public class BottomNavigationList {
        /**
         * Neither this nor defaultIndex is checked against list; with defaultIndex 3 and a
         * two-entry list, list.get(defaultIndex) would throw IndexOutOfBoundsException, so callers
         * must bound it themselves.
         */
        private int defaultIndexV2;
        private List<String> channel;
        /**
         * Entries are untyped maps, so every value read from them needs a cast and a null check by
         * the caller.
         */
        private List<Map<String, Object>> list;
        private int defaultIndex;

        public int getDefaultIndexV2() {
            return defaultIndexV2;
        }

        public void setDefaultIndexV2(int defaultIndexV2) {
            this.defaultIndexV2 = defaultIndexV2;
        }

        public List<String> getChannel() {
            return channel;
        }

        public void setChannel(List<String> channel) {
            this.channel = channel;
        }

        public List<Map<String, Object>> getList() {
            return list;
        }

        public void setList(List<Map<String, Object>> list) {
            this.list = list;
        }

        public int getDefaultIndex() {
            return defaultIndex;
        }

        public void setDefaultIndex(int defaultIndex) {
            this.defaultIndex = defaultIndex;
        }
    }

    /**
     * Inner class like BottomNavigationList; its int timings carry no unit or range checks here
     * and default to 0.
     */
    public class Download {
        /**
         * 第一次弹窗倒计时时间
         */
        private int autoTime;
        /**
         * 倒计时关闭，是否生效
         */
        private boolean onoff;
        /**
         * 倒计时关闭时，间隔弹出时间
         */
        private int interval;
        /**
         * 倒计时关闭时，间隔弹出次数
         */
        private int ejectCount;
        /**
         * 数据列表
         */
        private List<GuideInfo> list;

        public int getAutoTime() {
            return autoTime;
        }

        public void setAutoTime(int autoTime) {
            this.autoTime = autoTime;
        }

        public boolean isOnoff() {
            return onoff;
        }

        public void setOnoff(boolean onoff) {
            this.onoff = onoff;
        }

        public int getEjectCount() {
            return ejectCount;
        }

        public void setEjectCount(int ejectCount) {
            this.ejectCount = ejectCount;
        }

        public int getInterval() {
            return interval;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        /**
         * Returns the stored list itself; null until set, so callers must check before iterating.
         */
        public List<GuideInfo> getList() {
            return list;
        }

        public void setList(List<GuideInfo> list) {
            this.list = list;
        }
    }

    /**
     * Pairs a package name with a url, both unchecked strings that stay null until set.
     */
    public class GuideInfo {
        private String packageName;
        private String url;

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
