// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a full-screen video request.
package com.bytedance.msdk.api.v2.slot;

/**
 * Only stores its settings and nothing reads them, whereas the real SDK sends orientation, user id
 * and network options with its request.
 */
public class GMAdSlotFullVideo {

    private GMAdOptionUtil.GMAdSlotGDTOption gdtOption;
    private GMAdOptionUtil.GMAdSlotBaiduOption baiduOption;
    private String userId;
    private int downloadType;
    private boolean bidNotify;
    private int orientation;

    private GMAdSlotFullVideo() {
    }

    public static class Builder {
        private final GMAdSlotFullVideo slot = new GMAdSlotFullVideo();

        public Builder setGMAdSlotGDTOption(GMAdOptionUtil.GMAdSlotGDTOption option) {
            slot.gdtOption = option;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.GMAdSlotBaiduOption option) {
            slot.baiduOption = option;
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

        public Builder setBidNotify(boolean bidNotify) {
            slot.bidNotify = bidNotify;
            return this;
        }

        /** 1 portrait, 2 landscape. */
        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public GMAdSlotFullVideo build() {
            return slot;
        }
    }
}
