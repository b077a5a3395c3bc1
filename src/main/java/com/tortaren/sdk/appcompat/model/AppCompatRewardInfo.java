/*
 * Holds a reward answer as read-only fields: a message plus two nested objects that each carry one
 * coin count. No setters exist, so only reflective parsing fills the values, and an absent model
 * or ext stays null.
 */
package com.tortaren.sdk.appcompat.model;

/**
 * 领取奖励接口（RewardDo、RewardDoubleDo）的返回，由 Gson 解析。
 * model.coin 为本次发放的金币，ext.coin 为发放后的余额。
 */
public class AppCompatRewardInfo {
    private String msg;
    private RewardModel model;
    private RewardExt ext;

    public String getMsg() {
        return msg;
    }

    public RewardModel getModel() {
        return model;
    }

    public RewardExt getExt() {
        return ext;
    }

    public static class RewardModel {
        private int coin;

        public int getCoin() {
            return coin;
        }
    }

    public static class RewardExt {
        private int coin;

        public int getCoin() {
            return coin;
        }
    }
}
