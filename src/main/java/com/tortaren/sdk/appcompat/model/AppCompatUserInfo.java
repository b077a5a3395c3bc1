/*
 * Mutable holder of user fields built for the host app. The id, membership flag and registration
 * time can only be set, while the coin balance can be both set and read back.
 */
package com.tortaren.sdk.appcompat.model;

import java.util.Date;

/**
 * 交给宿主App的用户信息（由登录返回构建）
 */
public class AppCompatUserInfo {
    private String id;
    private int coin;
    private boolean newMember;
    private Date registTime;

    public void setId(String id) {
        this.id = id;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setNewMember(boolean newMember) {
        this.newMember = newMember;
    }

    public void setRegistTime(Date registTime) {
        this.registTime = registTime;
    }
}
