// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a native (feed) request.
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotNative {

    private GMAdOptionUtil.GMAdSlotBaiduOption baiduOption;
    private int width;
    private int height;
    private int downloadType;
    private int adCount = 1;
    private boolean bidNotify;
    private boolean muted;

    private GMAdSlotNative() {
    }

    /** How many ads a load returns (at least one). */
    public int getAdCount() {
        return Math.max(1, adCount);
    }

    public static class Builder {
        private final GMAdSlotNative slot = new GMAdSlotNative();

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.GMAdSlotBaiduOption option) {
            slot.baiduOption = option;
            return this;
        }

        /** In dp; a height of 0 lets the ad choose its height. */
        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            slot.bidNotify = bidNotify;
            return this;
        }

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public GMAdSlotNative build() {
            return slot;
        }
    }
}
