/*
 * Bridge actions that Dispatcher finds by reflection, using a command's actionName as the method
 * name; each one forwards to AppCompatCBMethod. Every method is public static and takes a
 * JSONObject first, plus a CBCallback when it reports back through a callback. Methods that return
 * String serve the ACTION_STRING path through CBBridge.invokeAndResponse. Parameters a method
 * ignores must stay, because the lookup matches exact parameter types, and renaming a method
 * breaks any caller that sends the old name.
 */
package com.adsdk.sdk.bridge;

import com.adsdk.sdk.CBCallback;
import com.adsdk.sdk.open.AppCompatCBMethod;

import org.json.JSONObject;

public class Action {

    /**
     * Passed by CBBridge to Dispatcher: with ACTION_VOID any return value is discarded, and with
     * ACTION_STRING the result is cast to String and stored in the Response.
     */
    public static final int ACTION_VOID = 0;
    public static final int ACTION_STRING = 1;

    //========================Ads=================================================
    //初始化SDK
    public static void initSdk(JSONObject jsonData, CBCallback cb) {
        AppCompatCBMethod.initSdk(cb);
    }

    //sdk 重新加载
    public static void reloadSdk(JSONObject jsonData, CBCallback cb) {
        // Makes the same AppCompatCBMethod.initSdk call as initSdk, and jsonData is not read.
        AppCompatCBMethod.initSdk(cb);
    }

    //传入广告代码,类型以及其他数据，预加载广告
    public static void preLoad(JSONObject jsonData, CBCallback cb) {
        AppCompatCBMethod.preLoad(jsonData, cb);
    }

    //传入广告代码,类型以及其他数据，拉起广告
    public static void loadAd(JSONObject jsonData, CBCallback cb) {
        AppCompatCBMethod.loadAd(jsonData, cb);
    }

    //检查广告或拉起条件
    public static String checkCacheState(JSONObject jsonData) {
        // Returns a String, so it is meant for CBBridge.invokeAndResponse; through the void path
        // its result would be dropped.
        return AppCompatCBMethod.checkCacheState(jsonData);
    }

    //添加固定流广告
    public static void addFeedAd(JSONObject jsonData) {
        // Has no CBCallback parameter, so calling it through CBBridge.invoke with a callback fails
        // the lookup in Dispatcher and the callback gets CALLBACK_ERR; a null callback is passed
        // on here.
        AppCompatCBMethod.addFeedAd(jsonData, null);
    }

    //移除固定流广告
    public static void removeFeedAd(JSONObject jsonData) {
        AppCompatCBMethod.removeFeedAd(jsonData);
    }

    //进入激活页
    public static void openActiveAd(JSONObject jsonData) {
        AppCompatCBMethod.openActiveAd(jsonData);
    }

    //GET请求
    public static void doGet(JSONObject jsonData, CBCallback callBack) {
        AppCompatCBMethod.doGet(jsonData, callBack);
    }

    //POST请求
    public static void doPost(JSONObject jsonData, CBCallback callBack) {
        AppCompatCBMethod.doPost(jsonData, callBack);
    }

    //重新归因
    public static void reAttribution(JSONObject jsonData, CBCallback callBack) {
        // jsonData is unused, but the JSONObject parameter is required for the reflective lookup
        // to match.
        AppCompatCBMethod.reAttribution(callBack);
    }


    //==========================API Call =============================================
    //检查sdk应用激活状态
    public static String checkAppStatus(JSONObject jsonData) {
        // The JSONObject parameter only satisfies the (JSONObject) lookup; the status string comes
        // back through Response.returnObject.
        return AppCompatCBMethod.checkAppStatus();
    }

    //检查手机相关状态
    public static String checkStateInfo(JSONObject jsonData) {
        return AppCompatCBMethod.checkStateInfo();
    }

    //检查网络状态
    public static String checkNetworkState(JSONObject jsonData) {
        return AppCompatCBMethod.checkNetworkState();
    }

    //sdk应用的绑定用户
    public static void bindUser(JSONObject jsonData, CBCallback cb) {
        AppCompatCBMethod.bindUser(cb);
    }

    //打开网页
    public static void openWeb(JSONObject jsonData) {
        AppCompatCBMethod.openWeb(jsonData);
    }

    //sdk应用的摇一摇
    public static void shake(JSONObject jsonData) {
        AppCompatCBMethod.shake(jsonData);
    }

    //sdk应用的完成一次任务
    public static void track(JSONObject jsonData) {
        AppCompatCBMethod.track(jsonData);
    }

    public static void openAppStore(JSONObject jsonData) {
        AppCompatCBMethod.openAppStore();
    }

    public static void openAppEvaluate(JSONObject jsonData) {
        AppCompatCBMethod.openAppEvaluate();
    }

    public static void checkWXState(JSONObject jsonData, CBCallback cb) {
        AppCompatCBMethod.checkWXState(cb);
    }

    public static void bindWX(JSONObject jsonData) {
        AppCompatCBMethod.bindWX();
    }

    public static String readData(JSONObject jsonData) {
        return AppCompatCBMethod.readData(jsonData);
    }

    public static void writeData(JSONObject jsonData) {
        AppCompatCBMethod.writeData(jsonData);
    }

    public static void stopGame(JSONObject jsonData) {
        AppCompatCBMethod.stopGame();
    }


}
