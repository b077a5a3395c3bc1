package com.tortaren.sdk.appcompat.model;

/**
 * 奖励预览（RewardPreview）列表中的一项，由 Gson 解析：可用 doReward/doDoubleReward 按 id 领取的金币。
 */
public class AppCompatRewardPreviewInfo {
    private String id;
    private int coin;

    public String getId() {
        return id;
    }

    public int getCoin() {
        return coin;
    }
}
