// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a reward video request. Its reward name
// and amount are what the watched video's RewardItem carries.
package com.bytedance.msdk.api.v2.slot;

import java.util.Map;

/**
 * Only the reward name and amount are read, for the RewardItem; muting, volume, orientation,
 * custom data and user id are only stored, whereas the real SDK applies them to playback and its
 * request.
 */
public class GMAdSlotRewardVideo {

    private boolean muted;
    private float volume;
    private GMAdOptionUtil.GMAdSlotGDTOption gdtOption;
    private GMAdOptionUtil.GMAdSlotBaiduOption baiduOption;
    private Map<String, String> customData;
    private String rewardName;
    private int rewardAmount;
    private String userId;
    private boolean useSurfaceView;
    private int orientation;
    private int downloadType;
    private boolean bidNotify;

    private GMAdSlotRewardVideo() {
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public static class Builder {
        private final GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo();

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            slot.volume = volume;
            return this;
        }

        public Builder setGMAdSlotGDTOption(GMAdOptionUtil.GMAdSlotGDTOption option) {
            slot.gdtOption = option;
            return this;
        }

        public Builder setGMAdSlotBaiduOption(GMAdOptionUtil.GMAdSlotBaiduOption option) {
            slot.baiduOption = option;
            return this;
        }

        /** Extra data per network name. */
        public Builder setCustomData(Map<String, String> customData) {
            slot.customData = customData;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setUseSurfaceView(boolean useSurfaceView) {
            slot.useSurfaceView = useSurfaceView;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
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

        public GMAdSlotRewardVideo build() {
            return slot;
        }
    }
}
