/*
 * Holds the request parameters for one ad load. The constructor is private, so instances come only
 * from Builder.build, which copies eight builder values into a fresh slot. orientation, backupLoad
 * and errChannel are never set by the builder: orientation stays 0 and backupLoad stays 0, and
 * errChannel stays null until the setters below are called. isOtherSplash has no getter in this
 * class.
 */
package com.tortaren.sdk.appcompat.model;

/**
 * 广告位请求参数，通过 Builder 创建。
 */
public class AppCompatAdSlot {
    private String adCode;
    private int adWidth;
    private int adHeight;
    private String userId;
    private String actionId;
    private String taskId;
    /**
     * 插屏尺寸类型：1 方形，2 竖版 2:3，3 横版 3:2
     */
    private int interactionType;
    /**
     * 是否为宿主App自己的开屏页
     */
    private boolean isOtherSplash;
    /**
     * 视频方向，0 竖屏，其他横屏
     */
    private int orientation;
    /**
     * 1 表示备用加载
     */
    private int backupLoad;
    /**
     * 加载失败的主平台
     */
    private String errChannel;

    /**
     * Private, so slots can only be created through Builder.build.
     */
    private AppCompatAdSlot() {
    }

    public String getAdCode() {
        return adCode;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public String getUserId() {
        return userId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Changes this slot in place, not the builder, so slots built later still start with 0 and
     * null.
     */
    public void setBackupLoad(int backupLoad) {
        this.backupLoad = backupLoad;
    }

    public void setErrChannel(String errChannel) {
        this.errChannel = errChannel;
    }

    /**
     * Fields start at the Java defaults of null, 0 and false. Any setter can be called again, and
     * the last value wins.
     */
    public static class Builder {
        private String adCode;
        private int adWidth;
        private int adHeight;
        private String userId;
        private String actionId;
        private String taskId;
        private int interactionType;
        private boolean isOtherSplash;

        public Builder() {
        }

        public AppCompatAdSlot.Builder adCode(String adCode) {
            this.adCode = adCode;
            return this;
        }

        /**
         * 期望的广告尺寸，宽为 px；为 0 时由加载器自行决定（如开屏取屏幕尺寸）
         */
        public AppCompatAdSlot.Builder adViewAcceptedSize(int width, int height) {
            this.adWidth = width;
            this.adHeight = height;
            return this;
        }

        public AppCompatAdSlot.Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public AppCompatAdSlot.Builder actionId(String actionId) {
            this.actionId = actionId;
            return this;
        }

        public AppCompatAdSlot.Builder taskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        /**
         * The default of 0 matches none of the three listed sizes.
         */
        public AppCompatAdSlot.Builder interactionType(int interactionType) {
            this.interactionType = interactionType;
            return this;
        }

        public AppCompatAdSlot.Builder isOtherSplash(boolean isOtherSplash) {
            this.isOtherSplash = isOtherSplash;
            return this;
        }

        /**
         * Each call returns a new slot copied from the builder's current values.
         */
        public AppCompatAdSlot build() {
            AppCompatAdSlot slot = new AppCompatAdSlot();
            slot.adCode = adCode;
            slot.adWidth = adWidth;
            slot.adHeight = adHeight;
            slot.userId = userId;
            slot.actionId = actionId;
            slot.taskId = taskId;
            slot.interactionType = interactionType;
            slot.isOtherSplash = isOtherSplash;
            return slot;
        }
    }
}
