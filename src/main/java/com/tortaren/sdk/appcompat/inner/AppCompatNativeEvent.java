/*
 * Lets a web page call native features by name: handleAction checks the name and the activity,
 * then hands the JSON arguments "arg1" to "arg3" to AppCompatEventUtil, and passes any string
 * result back through the listener.
 */
package com.tortaren.sdk.appcompat.inner;

import android.app.Activity;

import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 网页业务支持工具
 */
public class AppCompatNativeEvent {

    /**
     * Held weakly so that this object does not keep a finished activity alive; once it is
     * collected, handleAction throws.
     */
    private WeakReference<Activity> mActivity;

    public AppCompatNativeEvent(Activity act) {
        mActivity = new WeakReference<Activity>(act);
    }

    /**
     * Throws IllegalArgumentException when funName is empty or the activity is gone; an unknown
     * name does nothing. arg must be non-null for every branch that reads it, and listener must be
     * non-null for readData, sign, getToken and getMemberId.
     */
    public void handleAction(String funName, JSONObject arg, IQfqNativeEventListener listener) {
        if (AppCompatCommonUtil.isEmptyString(funName)) {
            throw new IllegalArgumentException("funName is null");
        }
        if (mActivity == null || mActivity.get() == null) {
            throw new IllegalArgumentException("activity is null");
        }
        // writeData, openWechatMicrApp and openInnerUrl return nothing, so the listener is not
        // called for them.
        if (funName.equals("writeData")) {
            AppCompatEventUtil.writeData(mActivity.get(), arg.optString("arg1"), arg.optString("arg2"));
        } else if (funName.equals("readData")) {
            listener.callback(AppCompatEventUtil.readData(mActivity.get(), arg.optString("arg1")));
        } else if (funName.equals("sign")) {
            listener.callback(AppCompatEventUtil.sign(arg.optString("arg1")));
        } else if (funName.equals("getToken")) {
            listener.callback(AppCompatEventUtil.getToken());
        } else if (funName.equals("getMemberId")) {
            listener.callback(AppCompatEventUtil.getMemberId());
        } else if (funName.equals("openWechatMicrApp")) {
            AppCompatEventUtil.openWechatMicrApp(arg.optString("arg1"), arg.optString("arg2"));
        } else if (funName.equals("openInnerUrl")) {
            AppCompatEventUtil.openInnerUrl(mActivity.get(), arg.optString("arg1"), arg.optString("arg2"), arg.optString("arg3"));
        }
    }

    /**
     * Receives the string result of the actions that produce one.
     */
    public interface IQfqNativeEventListener {
        void callback(String result);
    }


    public interface IQfqResUseListener {
        void success();

        void fail();
    }
}
