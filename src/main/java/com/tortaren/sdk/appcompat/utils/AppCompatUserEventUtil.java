/*
 * Reports a few user events to the server until one report of each succeeds, using MMKV boolean
 * flags as the record. Each method reads its flag, calls recordUserEvent with an event type, and
 * sets the flag only in the success listener. A failed or unanswered request leaves the flag
 * false, so the event is sent again on the next call.
 */
package com.tortaren.sdk.appcompat.utils;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;

import org.json.JSONObject;

public class AppCompatUserEventUtil {

    public static void userOpenRecord() {
        boolean hasUserOpenRecord = MMKV.defaultMMKV().getBoolean("UserOpenRecord", false);
        if (hasUserOpenRecord == false) {
            // The flag is written only when the response arrives. Two calls made before then both
            // read false and both send the event.
            AppCompatApiManager.getInstance().recordUserEvent(1, new AppCompatResponse.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MMKV.defaultMMKV().putBoolean("UserOpenRecord", true);
                }
            }, null);
        }
    }

    public static void userOpenMatch() {
        boolean hasUserOpenMatch = MMKV.defaultMMKV().getBoolean("UserOpenMatch", false);
        if (hasUserOpenMatch == false) {
            AppCompatApiManager.getInstance().recordUserEvent(2, new AppCompatResponse.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MMKV.defaultMMKV().putBoolean("UserOpenMatch", true);
                }
            }, null);
        }
    }

    public static void userAuthReject(int type){
        // The key includes the type, so each type is tracked separately; type 3, for example, uses
        // "UserAuthReject3". The same number is also sent as the event type.
        boolean hasUserAuthReject = MMKV.defaultMMKV().getBoolean("UserAuthReject" + type, false);
        if (hasUserAuthReject == false) {
            AppCompatApiManager.getInstance().recordUserEvent(type, new AppCompatResponse.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MMKV.defaultMMKV().putBoolean("UserAuthReject" + type, true);
                }
            }, null);
        }
    }
}
