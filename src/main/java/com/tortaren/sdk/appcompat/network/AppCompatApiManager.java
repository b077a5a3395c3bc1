/*
 * Sends the SDK's HTTP requests through one request queue owned by a singleton. Request models are
 * turned into JSON by their toJsonObj, then the senders pick a base address by the config's debug
 * flag and run the parameters through an AppCompatMD5Util step. The result is either flattened
 * into a GET query string or sent as a POST or PUT body, which is AES-encrypted unless the host
 * matches an exempt list. Results reach callers only through the listener and error listener they
 * pass in.
 */
package com.tortaren.sdk.appcompat.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatDeviceInfo;
import com.tortaren.sdk.appcompat.model.req.AppCompatReqEventReport;
import com.tortaren.sdk.appcompat.model.req.AppCompatReqInfo;
import com.tortaren.sdk.appcompat.model.req.AppCompatReqSensorsReport;
import com.tortaren.sdk.appcompat.outer.net.AppCompatRequestQueue;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.outer.net.AppCompatVolleyError;
import com.tortaren.sdk.appcompat.outer.net.toolbox.AppCompatJsonObjectRequest;
import com.tortaren.sdk.appcompat.outer.net.toolbox.AppCompatVolley;
import com.tortaren.sdk.appcompat.utils.AppCompatAESEncrypt;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatSharedPreferencesUtils;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.security.device.api.SecurityToken;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatApiManager {
    /**
     * Eager creation runs the private constructor when the class is first loaded, so
     * AppCompatConfigManager must already hold a context by then or building the queue fails.
     */
    private static AppCompatApiManager instance = new AppCompatApiManager();
    /**
     * Every sending method adds its request to this one queue.
     */
    private AppCompatRequestQueue queue;

    public static AppCompatApiManager getInstance() {
        return instance;
    }

    private AppCompatApiManager() {
        queue = AppCompatVolley.newRequestQueue(AppCompatConfigManager.getInstance().getContext().getApplicationContext());
    }

    /**
     * Returns false for an empty path and when the URL host contains any of the three listed
     * fragments; otherwise true. A path that cannot be parsed as a URL also returns true, because
     * the exception is caught and the code falls through. Example: a host containing nb2 gives
     * false, so the POST and PUT senders send plain JSON text.
     */
    public boolean isNeedAes(String path) {
        boolean result = false;
        if (TextUtils.isEmpty(path)) {
            return result;
        }
        List<String> list = Arrays.asList(
                "nb3",
                "mini-game.example",
                "nb2"
        );
        try {
            URL url = new URL(path);
            String urlhost = url.getHost();
            for (int i = 0; i < list.size(); i++) {
                // contains rather than equals, so the fragment matches anywhere in the host,
                // including inside a longer label.
                if (urlhost.contains(list.get(i))) {
                    result = false;
                    return result;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        result = true;
        return result;
    }

    /**
     * 获取域名地址
     */
    private String getQfqBaseUrl() {
        // The release address is used both when appConfig is null and when isDebug is false; only
        // a present config with debug set switches to the test address, which uses plain http. The
        // home and sensors address methods below follow the same rule.
        String baseUrl = "https://api.example/v1/";
        if (AppCompatConfigManager.getInstance().appConfig != null) {
            if (AppCompatConfigManager.getInstance().appConfig.isDebug()) {
                baseUrl = "http://test.api.example/v1/";
            } else {
                baseUrl = "https://api.example/v1/";
            }
        }
        return baseUrl;
    }

    private String getQfqHomeUrl() {
        String homeUrl = "https://api.example/home/";
        if (AppCompatConfigManager.getInstance().appConfig != null) {
            if (AppCompatConfigManager.getInstance().appConfig.isDebug()) {
                homeUrl = "http://test.api.example/home/";
            } else {
                homeUrl = "https://api.example/home/";
            }
        }

        return homeUrl;
    }

    private String getQfqSensorsUrl() {
        String sensorsUrl = "https://api.example/";
        if (AppCompatConfigManager.getInstance().appConfig != null) {
            if (AppCompatConfigManager.getInstance().appConfig.isDebug()) {
                sensorsUrl = "http://test.api.example/";
            } else {
                sensorsUrl = "https://api.example/";
            }
        }

        return sensorsUrl;
    }

    /**
     * 上传 appData
     *
     * @param appCompatReqInfo
     * @param listener
     * @param errorListener
     */
    public void postInfo(AppCompatReqInfo appCompatReqInfo, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // The request model's JSON has already been through netParamMD5Pro in toJsonObj, and
        // postAppCompatDataWithPath then applies netParamMD5 to it before sending.
        postAppCompatDataWithPath(getQfqBaseUrl(), "Jbhuowa", appCompatReqInfo.toJsonObj(), listener, errorListener);
    }

    public void uploadUserEvent(AppCompatReqEventReport appCompatReqEventReport, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        postAppCompatDataWithPath(getQfqBaseUrl(), "eventreport", appCompatReqEventReport.toJsonObj(), listener, errorListener);
    }

    public void trackSensors(AppCompatReqSensorsReport appCompatReqSensorsReport, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // The whole endpoint is in url and path is empty, so the request goes to the sensors base
        // address followed by SensorsData/Track.
        postAppCompatDataWithPath(getQfqSensorsUrl() + "SensorsData/Track", "", appCompatReqSensorsReport.toJsonObj(), listener, errorListener);
    }

    /**
     * 上传日志
     *
     * @param logType
     * @param jsonObject
     * @param listener
     * @param errorListener
     */

    public void uploadLog(String logType, JSONObject jsonObject, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // logType goes into the URL unescaped. For example, "crash" with appId "a1" gives
        // ".../sdk/crash/a1/". In debug nothing is sent and neither listener is called.
        String url = "https://event.api.example/sdk/" + logType + "/";
        if (!AppCompatConfigManager.getInstance().isAppToDebug()) {
            postAppCompatDataWithPath(url, AppCompatConfigManager.getInstance().getAppId() + "/", jsonObject, listener, errorListener);
        }
    }

    /**
     * get 请求 app 数据
     *
     * @param url
     * @param listener
     */
    public void getAppCompatDataWithPath(String url, String path, JSONObject jsonObject, AppCompatResponse.Listener<JSONObject> listener,
                                         AppCompatResponse.ErrorListener errorListener) {
        // Builds the URL as url + path + "?" + query, with the query taken from the MD5-processed
        // jsonObject. An empty url falls back to the base address, and a null jsonObject becomes
        // an empty object that still goes through netParamMD5.
        AppCompatJsonObjectRequest jsonObjectRequest = null;
        if (AppCompatCommonUtil.isEmptyString(url)) {
            url = getQfqBaseUrl();
        }
        StringBuilder sb = new StringBuilder();

        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // Runs before the loop, so whatever netParamMD5 puts into the object is part of the query
        // string.
        AppCompatMD5Util.netParamMD5(jsonObject);
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString turns numbers and booleans into text; pairs with an empty key or value
                // are left out, and values are URL-encoded as UTF-8 while keys are appended
                // unchanged. Example: {"a":"x y","b":""} gives "&a=x+y".
                String value = jsonObject.getString(key);
                if (!AppCompatCommonUtil.isEmptyString(key) && !AppCompatCommonUtil.isEmptyString(value)) {
                    sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
                }
            }
        } catch (JSONException e) {
            e.getStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Drops the leading "&" of the first pair; with no pairs at all the URL still ends in a
        // bare "?".
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        // Built without a method argument and with a null body, unlike the POST and PUT senders,
        // which pass Request.Method explicitly.
        jsonObjectRequest = new AppCompatJsonObjectRequest(url + path + "?" + sb.toString(), null, listener, errorListener);
        queue.add(jsonObjectRequest);
    }

    /**
     * POST 请求
     *
     * @param path
     * @param jsonObject
     * @param listener
     * @param errorListener
     */
    public void postAppCompatDataWithPath(String url, String path, JSONObject jsonObject, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        AppCompatJsonObjectRequest jsonObjectRequest = null;
        if (jsonObject == null)
            jsonObject = new JSONObject();
        // The MD5 step runs before serialization, so the body includes its result; a null or empty
        // url then falls back to the base address, which is how needCheckRisk and checkRisk reach
        // it.
        AppCompatMD5Util.netParamMD5(jsonObject);
        if (AppCompatCommonUtil.isEmptyString(url)) {
            url = getQfqBaseUrl();
        }
        String body = jsonObject.toString();
        // The check looks only at url, so the host decides: an exempt host gets plain JSON text,
        // any other host gets the AES output of that same text.
        if (isNeedAes(url)) {
            body = AppCompatAESEncrypt.encrypt(jsonObject.toString());
        }
        // 1: POST
        jsonObjectRequest = new AppCompatJsonObjectRequest(Request.Method.POST, url + path, body, listener, errorListener);
        queue.add(jsonObjectRequest);
    }

    /**
     * PUT 请求
     *
     * @param path
     * @param jsonObject
     * @param listener
     * @param errorListener
     */
    public void putQfqDataWithPath(String url, String path, JSONObject jsonObject, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // Same steps as postAppCompatDataWithPath, differing only in sending with
        // Request.Method.PUT.
        AppCompatJsonObjectRequest jsonObjectRequest = null;
        if (jsonObject == null)
            jsonObject = new JSONObject();
        AppCompatMD5Util.netParamMD5(jsonObject);
        if (AppCompatCommonUtil.isEmptyString(url)) {
            url = getQfqBaseUrl();
        }
        String body = jsonObject.toString();
        if (isNeedAes(url)) {
            body = AppCompatAESEncrypt.encrypt(jsonObject.toString());
        }
        // 2: PUT
        jsonObjectRequest = new AppCompatJsonObjectRequest(Request.Method.PUT, url + path, body, listener, errorListener);
        queue.add(jsonObjectRequest);
    }

    /**
     * 上报记录使用
     *
     * @param typeInt 1 表示记录数据使用
     */
    public void recordUserEvent(int typeInt, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // Only types 1 to 5 are sent; any other value returns without calling either listener.
        if (typeInt > 5 || typeInt < 1) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // The trace code is generated once when missing and stored in shared preferences, so types
        // 1 and 2 send the same value across calls and restarts while the stored entry remains.
        String record = AppCompatSharedPreferencesUtils.getString(AppCompatConfigManager.getInstance().getContext(), "UserEvent-32", "");
        if (AppCompatStringUtil.isStringEmpty(record)) {
            // 没有数据
            record = AppCompatCommonUtil.getUserEventUnique();
            AppCompatSharedPreferencesUtils.putString(AppCompatConfigManager.getInstance().getContext(), "UserEvent-32", record);
        }

        try {
            // Only types 1 and 2 carry tracecode; types 3, 4 and 5 send just an id.
            if (typeInt == 1) {
                jsonObject.put("id", "open_record");
                jsonObject.put("tracecode", record);
            } else if (typeInt == 2) {
                jsonObject.put("id", "open_match");
                jsonObject.put("tracecode", record);
            } else if (typeInt == 3) {
                jsonObject.put("id", "authwrite_reject");
            } else if (typeInt == 4) {
                jsonObject.put("id", "exit_left");
            } else if (typeInt == 5) {
                jsonObject.put("id", "authimei_reject");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        // Same flattening as getAppCompatDataWithPath: the object is hashed first, then each pair
        // with a non-empty key and value is URL-encoded into the query.
        AppCompatMD5Util.netParamMD5(jsonObject);
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObject.getString(key);
                if (!AppCompatCommonUtil.isEmptyString(key) && !AppCompatCommonUtil.isEmptyString(value)) {
                    sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
                }
            }
        } catch (JSONException e) {
            e.getStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        // Sent to the home address; for type 4 the query holds id=exit_left plus whatever keys
        // netParamMD5 put.
        String url = getQfqHomeUrl() + "OptimizeEvent?" + sb.toString();
        AppCompatJsonObjectRequest jsonObjectRequest = new AppCompatJsonObjectRequest(url, null, listener, errorListener);
        queue.add(jsonObjectRequest);
    }

    /**
     * 获取后台配置的策略
     *
     * @param path
     * @param listener
     * @param errorListener
     */
    public void permissionRequest(String path, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // Collects MAC, Android ID and the config's oaid, passes them through netParamMD5Only
        // rather than the netParamMD5 used by the other senders, then flattens them into the
        // query; a null oaid is removed at put and so never appears.
        Context context = AppCompatConfigManager.getInstance().getContext();
        JSONObject jsObj = new JSONObject();
        StringBuilder sb = new StringBuilder();
        try {
            jsObj.put("mac", AppCompatCommonUtil.getMac(context));
            jsObj.put("androidid", AppCompatCommonUtil.getAndroidId(context));
            jsObj.put("oaid", AppCompatConfigManager.getInstance().getOaid());
            AppCompatMD5Util.netParamMD5Only(jsObj);
            try {
                Iterator<String> keys = jsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = jsObj.getString(key);
                    if (!AppCompatCommonUtil.isEmptyString(key) && !AppCompatCommonUtil.isEmptyString(value)) {
                        sb.append("&").append(key).append("=").append(URLEncoder.encode(value, "utf-8"));
                    }
                }
            } catch (JSONException e) {
                e.getStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(0);
            }
        } catch (JSONException e) {
        }
        // The base address ends in a slash and path is appended directly; for example, path Config
        // gives the base address followed by Config and the query.
        String url = getQfqBaseUrl() + path + "?" + sb.toString();
        AppCompatJsonObjectRequest jsonObjectRequest = new AppCompatJsonObjectRequest(url, null, listener, errorListener);
        queue.add(jsonObjectRequest);

    }

    /**
     * The device info is serialized by AppCompatStringUtil.toJson under ext; if that throws, an
     * empty object is posted. A null url selects the base address.
     */
    public void needCheckRisk(AppCompatDeviceInfo appCompatDeviceInfo, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ext", AppCompatStringUtil.toJson(appCompatDeviceInfo));
        } catch (Exception e) {
        }
        postAppCompatDataWithPath(null, "DefenceBrushConfig", jsonObject, listener, errorListener);
    }

    /**
     * A null token still sends the request, with no deviceToken key.
     */
    public void checkRisk(SecurityToken securityToken, AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        JSONObject jsObj = new JSONObject();
        if (securityToken != null) {
            try {
                jsObj.put("deviceToken", securityToken.token);
            } catch (Exception e) {

            }
        }
        postAppCompatDataWithPath(null, "DefenceBrushIsRisk", jsObj, listener, errorListener);
    }

    /**
     * The error listener does nothing, so failures reach no caller and only a successful response
     * calls listener.
     */
    public void fetchAnnouncement(AppCompatResponse.Listener<JSONObject> listener) {
        AppCompatApiManager.getInstance().getAppCompatDataWithPath(getQfqSensorsUrl(), "Home/AppOffNoticeWeb", null, listener, new AppCompatResponse.ErrorListener() {
            @Override
            public void onErrorResponse(AppCompatVolleyError volleyError) {

            }
        });
    }

    /**
     * 限制 debug 模式使用
     */
    public void onlineStatistics() {
        // Returns at once in debug mode; otherwise posts a fixed methodName and a frequency of 30
        // with an empty path and listeners that do nothing, so the outcome is never seen.
        if (AppCompatConfigManager.getInstance().isAppToDebug()) {
            return;
        }
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("methodName", "onlineStatistics");
            jsObj.put("frequency", 30);
        } catch (Exception e) {
        }
        AppCompatApiManager.getInstance().postAppCompatDataWithPath("https://logcollect.api.example/sdk", "", jsObj, new AppCompatResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new AppCompatResponse.ErrorListener() {
            @Override
            public void onErrorResponse(AppCompatVolleyError volleyError) {

            }
        });
    }

    /**
     * 获取服务器时间
     *
     * @param listener      AppCompatResponse.Listener<JSONObject>
     * @param errorListener AppCompatResponse.ErrorListener
     */
    public void fetchServerTime(AppCompatResponse.Listener<JSONObject> listener, AppCompatResponse.ErrorListener errorListener) {
        // Uses a fixed release address whatever the debug flag, with no parameters and no MD5
        // step.
        AppCompatJsonObjectRequest jsonObjectRequest = new AppCompatJsonObjectRequest("https://api.example/Home/CurrentMilliseconds",
                null, listener, errorListener);
        queue.add(jsonObjectRequest);
    }
}
