/*
 * Defines the inner API that the SDK's own code calls. It offers GET, POST and PUT requests by
 * path, with results returned through a response listener. It also covers reading and updating
 * cached user cash and coins, readiness and startup-state queries, and showing a pop window whose
 * button clicks come back through their own listener.
 */
package com.tortaren.sdk.appcompat.inner;

import android.app.Activity;

import com.tortaren.sdk.appcompat.model.AppCompatTemplate;

import org.json.JSONObject;

public interface AppCompatInnerApiManager {

    /**
     * url and param may be null, as the update check passes both as null.
     */
    void getAppCompatDataWithPath(String url, String path, JSONObject param, final AppCompatRespListener listener);

    void postAppCompatDataWithPath(String url, String path, JSONObject param, final AppCompatRespListener listener);

    void putAppCompatDataWithPath(String url, String path, JSONObject param, final AppCompatRespListener listener);

    boolean isSdkReady();

    double getUserCash();

    void refreshUserCash(double money);

    void refreshUserCoin(int coin);

    void closeApp(AppCompatNativeEvent.IQfqResUseListener listener);

    /**
     * 显示外围弹窗
     */
    void showPopWindow(Activity activity, String info, AppCompatPopWindowInnerListener listener);

    void userImeiReject(boolean agree);

    /**
     * 用户是否同意了存储权限
     */
    void userWritePermissionReject(boolean agree);

    /**
     * 外围 获取app是否处于启动状态
     */
    boolean isAppOpen();

    /**
     * 外围 获取用户模板广告配置
     */
    AppCompatTemplate getAppCompatTemplateConfig();

    interface AppCompatPopWindowInnerListener {
        void onError(String err);
        /**
         * The URL the window was opened from comes back along with the button name.
         */
        void onBtnClick(String btnName, String fromUrl);
    }

    interface AppCompatRespListener {
        void onResponse(JSONObject response);
        void onErrorResponse(String errorMsg);
    }
}
