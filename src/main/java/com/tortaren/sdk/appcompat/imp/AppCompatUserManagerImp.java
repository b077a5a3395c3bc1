/*
 * Implements the user side of the SDK. It covers login, logout, reading the cached user, coin
 * reward and deduct calls, reward previews, single and double reward grants, opening a game
 * module, and passing on a WeChat bind callback. Each network call builds a JSONObject, posts it
 * to a path name through AppCompatApiManager, parses the JSON answer with Gson and reports the
 * result to a listener. The logged-in user lives in AppCompatConfigManager: requestLogin stores
 * it, logout clears it, getUser and buildUserInfo read it, and the coin calls update its ext coin.
 * Each call that reports to a result listener fails through that listener, without posting, when
 * the init flag is false.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.google.gson.Gson;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatUserManager;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatRewardInfo;
import com.tortaren.sdk.appcompat.model.AppCompatRewardPreview;
import com.tortaren.sdk.appcompat.model.AppCompatUser;
import com.tortaren.sdk.appcompat.model.AppCompatUserInfo;
import com.tortaren.sdk.appcompat.model.res.AppCompatCoinChange;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.outer.net.AppCompatVolleyError;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatConstantUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatUserManagerImp implements AppCompatUserManager {

    /**
     * This is the failure text handed to listeners when the init flag in AppCompatConfigManager is
     * false.
     */
    private final static String SDK_INIT_FAILD = "sdk尚未初始化";
    /**
     * This is the failure text used when building a request body throws a JSONException.
     */
    private final static String ARGS_ERR = "参数解析出错";
    /**
     * The listener is set by setWxBindListener and read by wxLaunchAppletCallback. Only one is
     * kept, so a later set replaces the earlier listener.
     */
    private WxBindListener listener;

    /**
     * An id that isEmptyString rejects fails at once with no request. Otherwise the id becomes the
     * "id" field of a new params object, and requestLogin adds the device ids.
     */
    @Override
    public void login(String senceId, UserListener listener) {
        if (AppCompatCommonUtil.isEmptyString(senceId)) {
            listener.loginFailed("userId为空");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("id", senceId);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.loginFailed("参数出错");
            return;
        }
        requestLogin(params, listener);

    }

    /**
     * This form writes into the caller's params object itself, so "id" and the device fields end
     * up in it. An empty senceId is not an error here: params is sent without a new "id", so any
     * id the caller put there is kept.
     */
    @Override
    public void login(String senceId, JSONObject params, UserListener listener) {
        if (params == null) {
            listener.loginFailed("params为空");
            return;
        }
        if (!AppCompatCommonUtil.isEmptyString(senceId)) {
            try {
                params.put("id", senceId);
            } catch (JSONException e) {
                e.printStackTrace();
                listener.loginFailed("参数出错");
                return;
            }
        }
        requestLogin(params, listener);

    }

    /**
     * No params are given, so requestLogin creates an empty object and adds only the device ids.
     */
    @Override
    public void login(UserListener listener) {
        requestLogin(null, listener);

    }

    /**
     * After this, getUser returns null and openGameModule shows a toast instead of opening.
     */
    @Override
    public void logout() {

        AppCompatConfigManager.getInstance().setUserInfo(null);

    }

    @Override
    public AppCompatUserInfo getUser() {
        // A user without a model gives null, because buildUserInfo reads the model id and time.
        // buildUserInfo also returns null when the init flag is false.
        if (AppCompatConfigManager.getInstance().getUserInfo() == null || AppCompatConfigManager.getInstance().getUserInfo().getModel() == null) {
            return null;
        }
        return buildUserInfo(AppCompatConfigManager.getInstance().getUserInfo());
    }

    /**
     * The request is posted to the "reward" path. deduct differs only by using the "deduct" path,
     * with the same body and the same answer handling.
     */
    @Override
    public void reward(final String event, int coin, String message, ResponseListener listener) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            listener.failed(SDK_INIT_FAILD);
            return;
        }
        rewardOrDeduct(event, coin, message, "reward", listener);

    }

    @Override
    public void deduct(String event, int coin, String message, ResponseListener listener) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            listener.failed(SDK_INIT_FAILD);
            return;
        }
        rewardOrDeduct(event, coin, message, "deduct", listener);

    }

    /**
     * This asks the "RewardPreview" path for the rewards on offer, sending coin as "count" and
     * important as "necessary". A parsed answer with a missing or empty list still calls
     * onRewardLoad with an empty ArrayList, not onRewardError. A null response calls neither
     * method.
     */
    @Override
    public void requestRewards(final int coin, boolean important, final RewardListener listener) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            listener.onRewardError(SDK_INIT_FAILD);
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("count", coin);
            obj.put("necessary", important);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onRewardError(ARGS_ERR);
            return;
        }

        AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, "RewardPreview", obj, new AppCompatResponse.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();
                    AppCompatRewardPreview info = gson.fromJson(response.toString(), AppCompatRewardPreview.class);
                    if (info != null && info.getModel() != null && info.getModel().getRewardList() != null && info.getModel().getRewardList().size() > 0) {
                        listener.onRewardLoad(info.getModel().getRewardList());
                    } else {
                        listener.onRewardLoad(new ArrayList<>());
                    }
                }

            }
        }, new AppCompatResponse.ErrorListener() {

            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                listener.onRewardError("请求错误");
            }
        });

    }

    /**
     * This grants a reward by id through the "RewardDo" path. doDoubleReward uses "RewardDoubleDo"
     * with the same body and the same handling.
     */
    @Override
    public void doReward(String id, int coin, String message, ResponseListener listener) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            listener.failed(SDK_INIT_FAILD);
            return;
        }
        requestReward(id, coin, message, "RewardDo", listener);
    }

    @Override
    public void doDoubleReward(String id, int coin, String message, ResponseListener listener) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            listener.failed(SDK_INIT_FAILD);
            return;
        }
        requestReward(id, coin, message, "RewardDoubleDo", listener);

    }

    /**
     * This checks only that a user is cached, not the init flag. Without a user it shows a toast
     * and opens nothing.
     */
    @Override
    public void openGameModule(Activity context, String moduleId) {
        if(AppCompatConfigManager.getInstance().getUserInfo() == null){
            AppCompatToastUtil.show(context,"用户尚未登录");
            return;
        }
        AppCompatEventUtil.openInnerGameModule(context, moduleId);
    }

    /**
     * All three login overloads share this method. A null params is replaced with an empty object.
     */
    private void requestLogin(JSONObject params, final UserListener listener) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            listener.loginFailed("SDK初始化失败");
            return;
        }
        if (params == null) {
            params = new JSONObject();
        }

        // Each device id is added only when it is not empty. A JSONException here is printed and
        // the login still goes on with whatever fields were already set.
        try {
            String androidId = AppCompatCommonUtil.getAndroidId(AppCompatConfigManager.getInstance().getContext());
            String mac = AppCompatCommonUtil.getMac(AppCompatConfigManager.getInstance().getContext());
            if (!AppCompatCommonUtil.isEmptyString(androidId)) {
                params.put("androidId", androidId);
            }

            if (!AppCompatCommonUtil.isEmptyString(mac)) {
                params.put("mac", mac);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the user is cached before loginSucceed runs, so getUser called inside that
        // callback already sees it. The raw response string is passed along too.
        AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, "binduser", params, new AppCompatResponse.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();

                    AppCompatUser info = gson.fromJson(response.toString(), AppCompatUser.class);
                    // Status 0 with a model and an ext (which carries the token and the coins) is
                    // the only accepted success. Any other status counts as a failed login even
                    // when a model is present.
                    if (info == null || info.getModel() == null || info.getExt() == null || info.getStatus() != 0) {
                        listener.loginFailed("数据返回出错");
                        return;
                    }
                    AppCompatConfigManager.getInstance().setUserInfo(info);
                    AppCompatUserInfo userInfo = buildUserInfo(info);
                    listener.loginSucceed(userInfo, response.toString());

                    //已判定为风控设备时不再检查
                    if (AppCompatAdSdk.getRiskManager().isRiskDeviceToday()) {
                        return;
                    }

                    // A true answer from the cache check also ends the checks, so checkRiskDevice
                    // runs only when both checks answer false.
                    if (AppCompatAdSdk.getRiskManager().isRiskDeviceByCache(true)) {
                        return;
                    }
                    //否则向服务端检查是否为风控设备
                    AppCompatAdSdk.getRiskManager().checkRiskDevice();

                } else {
                    listener.loginFailed("数据返回出错");
                }
            }
        }, new AppCompatResponse.ErrorListener() {

            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                listener.loginFailed("请求错误");
            }
        });
    }

    /**
     * The caller must pass a user whose ext and model are non-null. The coin is read from ext, and
     * the id, new-member flag and time are read from model.
     */
    private AppCompatUserInfo buildUserInfo(AppCompatUser response) {
        if (!AppCompatConfigManager.getInstance().getIsInit().get()) {
            return null;
        }

        AppCompatUserInfo info = new AppCompatUserInfo();
        info.setCoin(response.getExt().getCoin());
        info.setId(response.getModel().getId());
        info.setNewMember(response.getModel().isNewMember());

        // The format is built on each call and parses in the device's default time zone. A time
        // that does not match the pattern leaves the registration time unset, but the rest is
        // still returned.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            info.setRegistTime(format.parse(response.getModel().getTime()));
        } catch (ParseException e) {
        }
        return info;
    }

    /**
     * The body sends event as "state", cnt as "coin" and message as "title" to the given path.
     * Success needs status 0 with both ext and model present; anything else reports the same text
     * as a null response.
     */
    private void rewardOrDeduct(String event, int cnt, String message, String method, final ResponseListener listener) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("state", event);
            obj.put("coin", cnt);
            obj.put("title", message);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.failed(ARGS_ERR);
            return;
        }

        AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, method, obj, new AppCompatResponse.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();

                    AppCompatCoinChange info = gson.fromJson(response.toString(), AppCompatCoinChange.class);
                    if (info == null || info.getStatus() != 0 || info.getExt() == null || info.getModel() == null) {
                        listener.failed("数据解析出错");
                        return;
                    }
                    // The cached balance, while a user is logged in, takes the ext coin value. The
                    // caller receives the model coin as a string.
                    if (AppCompatConfigManager.getInstance().getUserInfo() != null) {
                        AppCompatConfigManager.getInstance().getUserInfo().getExt().setCoin(info.getExt().getCoin());
                    }
                    // The model coin is turned into a string by concatenation, so 50 becomes "50".
                    listener.succeed(info.getModel().getCoin() + "");

                } else {
                    listener.failed("数据解析出错");
                }
            }
        }, new AppCompatResponse.ErrorListener() {

            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                listener.failed("请求错误");
            }
        });
    }

    /**
     * Unlike rewardOrDeduct, the status is not checked. A model coin above zero is the success
     * test; a missing model or a coin of 0 or less passes the answer's msg to failed.
     */
    private void requestReward(String id, int cnt, String message, String method, final ResponseListener listener) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("coin", cnt);
            obj.put("title", message);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.failed(ARGS_ERR);
            return;
        }

        AppCompatApiManager.getInstance().postAppCompatDataWithPath(null, method, obj, new AppCompatResponse.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Gson gson = new Gson();

                    AppCompatRewardInfo info = gson.fromJson(response.toString(), AppCompatRewardInfo.class);
                    if (info == null) {
                        listener.failed("数据解析出错");
                        return;
                    }
                    if (info.getModel() == null || info.getModel().getCoin() <= 0) {
                        listener.failed(info.getMsg());
                        return;
                    }
                    // The coins are granted. The cached balance takes the ext coin value only when
                    // the answer has one and a user is still logged in.
                    if (info.getExt() != null && AppCompatConfigManager.getInstance().getUserInfo() != null) {
                        AppCompatConfigManager.getInstance().getUserInfo().getExt().setCoin(info.getExt().getCoin());
                    }
                    listener.succeed(info.getModel().getCoin() + "");

                } else {
                    listener.failed("数据解析出错");
                }
            }
        }, new AppCompatResponse.ErrorListener() {

            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                listener.failed("请求错误");
            }
        });
    }

    /**
     * The listener is stored in the single field that wxLaunchAppletCallback reads.
     */
    @Override
    public void setWxBindListener(WxBindListener listener) {
        this.listener = listener;
    }

    /**
     * The code and params are forwarded unchanged. With no listener set, the call does nothing.
     */
    @Override
    public void wxLaunchAppletCallback(String code, String params) {
        if (listener != null) {
            listener.bindWechat(code, params);
        }
    }

    /**
     * The test user center URL is chosen only when appConfig exists and reports debug; otherwise
     * the normal URL is returned.
     */
    private String getUserCenterUrl() {
        String url = AppCompatConstantUtil.QFQ_USERCENTER_URL;
        if (AppCompatConfigManager.getInstance().appConfig != null && AppCompatConfigManager.getInstance().appConfig.isDebug()) {
            url = AppCompatConstantUtil.QFQ_USERCENTER_URL_TEST;
        }
        return url;
    }
}
