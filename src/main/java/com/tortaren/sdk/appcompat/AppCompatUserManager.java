/*
 * Groups login, coin changes and WeChat binding behind asynchronous listeners; getUser is the only
 * synchronous read. Coin amounts go in as ints but come back to ResponseListener as strings.
 * WeChat binding is split in two: a listener is registered first, and the launch callback supplies
 * the code and params.
 */
package com.tortaren.sdk.appcompat;

import android.app.Activity;

import com.tortaren.sdk.appcompat.model.AppCompatRewardPreviewInfo;
import com.tortaren.sdk.appcompat.model.AppCompatUserInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * 用户管理：登录、金币奖励与扣除、微信绑定。结果都通过监听返回。
 */
public interface AppCompatUserManager {

    void login(String senceId, UserListener listener);

    void login(String senceId, JSONObject params, UserListener listener);

    void login(UserListener listener);

    void logout();

    /**
     * 未登录或sdk未初始化时返回null
     */
    AppCompatUserInfo getUser();

    /**
     * The coin value is an int here, but ResponseListener.succeed reports the changed amount as a
     * String.
     */
    void reward(String event, int coin, String message, ResponseListener listener);

    void deduct(String event, int coin, String message, ResponseListener listener);

    void requestRewards(int coin, boolean important, RewardListener listener);

    /**
     * Takes an id rather than an event name, unlike reward and deduct; doDoubleReward has the same
     * signature.
     */
    void doReward(String id, int coin, String message, ResponseListener listener);

    void doDoubleReward(String id, int coin, String message, ResponseListener listener);

    void openGameModule(Activity context, String moduleId);

    void setWxBindListener(WxBindListener listener);

    /**
     * 微信小程序拉起App后的回调，转交给 WxBindListener
     */
    void wxLaunchAppletCallback(String code, String params);

    interface UserListener {
        /**
         * @param userInfo 用户信息
         * @param response 服务端返回的原始json
         */
        void loginSucceed(AppCompatUserInfo userInfo, String response);

        void loginFailed(String msg);
    }

    interface ResponseListener {
        /**
         * @param coin 本次变动的金币数
         */
        void succeed(String coin);

        void failed(String msg);
    }

    interface RewardListener {
        void onRewardLoad(List<AppCompatRewardPreviewInfo> rewards);

        void onRewardError(String msg);
    }

    interface WxBindListener {
        void bindWechat(String code, String params);
    }
}
