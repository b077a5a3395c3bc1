// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): Pangle network options.
package com.bytedance.msdk.api.v2;

/**
 * Every option is stored and never read, so none of them changes how this stub loads or shows ads.
 * The SDK passes these options on to the Pangle network.
 */
public class GMPangleOption {

    private boolean isPaid;
    private String keywords;
    private int titleBarTheme;
    private boolean allowShowNotify;
    private boolean allowShowPageWhenScreenLock;
    private int[] directDownloadNetworkType;
    private boolean isUseTextureView;
    private String[] needClearTaskReset;

    private GMPangleOption() {
    }

    public static class Builder {
        private final GMPangleOption option = new GMPangleOption();

        public Builder setIsPaid(boolean isPaid) {
            option.isPaid = isPaid;
            return this;
        }

        public Builder setKeywords(String keywords) {
            option.keywords = keywords;
            return this;
        }

        public Builder setTitleBarTheme(int theme) {
            option.titleBarTheme = theme;
            return this;
        }

        public Builder setAllowShowNotify(boolean allow) {
            option.allowShowNotify = allow;
            return this;
        }

        public Builder setAllowShowPageWhenScreenLock(boolean allow) {
            option.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder setDirectDownloadNetworkType(int... types) {
            option.directDownloadNetworkType = types;
            return this;
        }

        public Builder setIsUseTextureView(boolean use) {
            option.isUseTextureView = use;
            return this;
        }

        /** Activities whose task is not to be reset; none when called without names. */
        public Builder setNeedClearTaskReset(String... activityNames) {
            option.needClearTaskReset = activityNames;
            return this;
        }

        public GMPangleOption build() {
            return option;
        }
    }
}
