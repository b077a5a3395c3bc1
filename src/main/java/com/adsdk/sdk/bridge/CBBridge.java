/*
 * Public entry points that take a JSON command string and hand it to Dispatcher. invokeAndResponse
 * returns the action's String result, and the invoke overloads discard it, with or without a
 * callback.
 */
package com.adsdk.sdk.bridge;

import com.adsdk.sdk.CBCallback;

public class CBBridge {
    public static String invokeAndResponse(String jsonData) {
        Response response = Dispatcher.invokeAction(jsonData, Action.ACTION_STRING);
        // This is null when the command or its actionName is missing, or when the call failed.
        return response.getReturnObject();
    }

    public static void invoke(String jsonData) {
        Dispatcher.invokeAction(jsonData, Action.ACTION_VOID);
    }

    public static void invoke(String jsonData, CBCallback cb) {
        Dispatcher.invokeAction(jsonData, Action.ACTION_VOID, cb);
    }
}
