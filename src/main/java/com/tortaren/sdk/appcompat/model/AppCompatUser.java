/*
 * Read-only tree for a login answer: a status, a user model, and an ext part with the token, coin
 * and cash balance. Only the two ext balances have setters, so callers can overwrite them after
 * parsing while id, token and registration time keep their parsed values.
 */
package com.tortaren.sdk.appcompat.model;

/**
 * 登录接口（binduser）的返回，由 Gson 解析。model 为用户，ext 为 token 和账户余额。
 */
public class AppCompatUser {
    /**
     * Stays 0 when parsing leaves it unset, because nothing else assigns this field.
     */
    private int status;
    private UserModel model;
    private UserExt ext;

    public int getStatus() {
        return status;
    }

    public UserModel getModel() {
        return model;
    }

    public UserExt getExt() {
        return ext;
    }

    public static class UserModel {
        private String id;
        private boolean newMember;
        /**
         * 注册时间，格式 yyyy-MM-dd HH:mm:ss
         */
        private String time;

        public String getId() {
            return id;
        }

        public boolean isNewMember() {
            return newMember;
        }

        public String getTime() {
            return time;
        }
    }

    public static class UserExt {
        private String token;
        private int coin;
        /**
         * 现金余额
         */
        private double bonusCash;

        public String getToken() {
            return token;
        }

        public int getCoin() {
            return coin;
        }

        /**
         * Replaces the coin balance only; bonusCash keeps its own value until setBonusCash is
         * called.
         */
        public void setCoin(int coin) {
            this.coin = coin;
        }

        public double getBonusCash() {
            return bonusCash;
        }

        public void setBonusCash(double bonusCash) {
            this.bonusCash = bonusCash;
        }
    }
}
