// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a banner request. The stand-in banner
// does not refresh; it carries a "关闭" control when setAllowShowCloseBtn(true).
package com.bytedance.msdk.api.v2.slot;

public class GMAdSlotBanner {

    private int bannerSize;
    private int width;
    private int height;
    private boolean bidNotify;
    private int refreshTime;
    private boolean allowShowCloseBtn;

    private GMAdSlotBanner() {
    }

    public boolean isAllowShowCloseBtn() {
        return allowShowCloseBtn;
    }

    public static class Builder {
        private final GMAdSlotBanner slot = new GMAdSlotBanner();

        public Builder setBannerSize(int bannerSize) {
            slot.bannerSize = bannerSize;
            return this;
        }

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            slot.bidNotify = bidNotify;
            return this;
        }

        /** Seconds between refreshes (the stand-in does not refresh). */
        public Builder setRefreshTime(int seconds) {
            slot.refreshTime = seconds;
            return this;
        }

        public Builder setAllowShowCloseBtn(boolean allow) {
            slot.allowShowCloseBtn = allow;
            return this;
        }

        public GMAdSlotBanner build() {
            return slot;
        }
    }
}
