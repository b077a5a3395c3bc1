/*
 * Turns a JSON command string into a reflective call on Action. Gson parses the string into a
 * Command, and the arguments text becomes a JSONObject. The action type and whether a callback is
 * present decide which method signature is looked up. Any failure is caught: bad JSON, an unknown
 * name, a wrong signature or an exception thrown inside the action. If there is a callback it then
 * receives CALLBACK_ERR with a fail payload, and the Response is returned either way.
 */
package com.adsdk.sdk.bridge;

import android.text.TextUtils;

import com.adsdk.sdk.CBCallback;
import com.google.gson.Gson;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Dispatcher {
    public static Response invokeAction(String jsonData, int actionType) {
        return invokeAction(jsonData, actionType, null);
    }

    public static Response invokeAction(String jsonData, int actionType, CBCallback cb) {
        Response response = new Response(actionType);
        try {
            Gson gson = new Gson();
            Command command = gson.fromJson(jsonData, Command.class);
            // Empty input makes Gson return null, so nothing is invoked and returnObject stays
            // null.
            if (command != null && command.getActionName() != null) {
                response.setActionType(response.getActionType());
                JSONObject jsData;
                // Missing or empty arguments become an empty JSONObject, so an action always
                // receives a non-null object.
                if (TextUtils.isEmpty(command.getArguments())) {
                    jsData = new JSONObject();
                } else {
                    jsData = new JSONObject(command.getArguments());
                }
                // Actions are looked up on Action by name via reflection
                if (response.getActionType() == Action.ACTION_VOID) {
                    if (cb == null) {
                        // Without a callback only a (JSONObject) signature is tried, so an action
                        // that needs a callback throws NoSuchMethodException here and the error is
                        // only printed.
                        Method method = Action.class.getMethod(command.getActionName(), JSONObject.class);
                        method.invoke(null, jsData);
                    } else {
                        Method method = Action.class.getMethod(command.getActionName(), JSONObject.class, CBCallback.class);
                        method.invoke(null, jsData, cb);
                    }

                } else {
                    Method method = Action.class.getMethod(command.getActionName(), JSONObject.class);
                    // The action must return String; if a void method is invoked here, invoke
                    // returns null and returnObject stays null.
                    String sResult = (String) method.invoke(null, jsData);
                    response.setReturnObject(sResult);
                }
            }

        } catch (Exception ex) {
            if (cb != null) {
                Map<String, Object> map = new HashMap<>();
                // For example, the callback then receives JSON with "message" set to "fail" and
                // "reason" set to "callback error:" followed by the exception text.
                map.put("reason", "callback error:" + ex);
                cb.Callback(CBCallback.CALLBACK_ERR, getCallbackJson(false, map));
            }
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Puts "message" first, then copies every entry of data, so a "message" key in data overrides
     * it; null data yields just the message.
     */
    public static String getCallbackJson(boolean success, Map<String, Object> data) {
        Map<String, Object> map = new HashMap<>();
        map.put("message", success ? "success" : "fail");
        if (data != null) {
            map.putAll(data);
        }
        return AppCompatStringUtil.toJson(map);
    }
}
