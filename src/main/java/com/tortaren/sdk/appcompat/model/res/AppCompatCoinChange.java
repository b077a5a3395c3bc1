/*
 * Read-only holder for a coin change answer: a status plus two nested objects that each carry one
 * coin value. With no setters, fields keep Java defaults (0 or null) unless reflective parsing
 * fills them, so model and ext need null checks.
 */
package com.tortaren.sdk.appcompat.model.res;

/**
 * 金币奖励/扣除接口（reward、deduct）的返回，由 Gson 解析。
 * model.coin 为本次变动的金币，ext.coin 为变动后的余额。
 */
public class AppCompatCoinChange {
    private int status;
    private CoinModel model;
    private CoinExt ext;

    public int getStatus() {
        return status;
    }

    public CoinModel getModel() {
        return model;
    }

    public CoinExt getExt() {
        return ext;
    }

    public static class CoinModel {
        private int coin;

        public int getCoin() {
            return coin;
        }
    }

    public static class CoinExt {
        private int coin;

        public int getCoin() {
            return coin;
        }
    }
}
