// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): an interstitial (full) request.
package com.bytedance.msdk.api.v2.slot;

/**
 * Only stores its settings and no getter reads them, so size, volume and orientation do not shape
 * the still placeholder, unlike the real SDK's request.
 */
public class GMAdSlotInterstitialFull {

    private GMAdOptionUtil.GMAdSlotBaiduOption baiduOption;
    private GMAdOptionUtil.GMAdSlotGDTOption gdtOption;
    private int width;
    private int height;
    private float volume;
    private int orientation;
    private boolean bidNotify;
    private String userId;
    private int downloadType;

    private GMAdSlotInterstitialFull() {
    }

    public static class Builder {
        private final GMAdSlotInterstitialFull slot = new GMAdSlotInterstitialFull();

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.GMAdSlotBaiduOption option) {
            slot.baiduOption = option;
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdOptionUtil.GMAdSlotGDTOption option) {
            slot.gdtOption = option;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setVolume(float volume) {
            slot.volume = volume;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            slot.bidNotify = bidNotify;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return slot;
        }
    }
}
