/*
 * Builds signed JSON request bodies and provides an MD5 hex digest helper. Each netParam method
 * turns its input into a JSONObject, fills in locale defaults and SDK fields read from
 * AppCompatConfigManager, and moves device identifiers into Base64 fields through encodeParams. It
 * then signs by MD5-hashing the concatenated values plus the app secret and stores the hash under
 * _sign. netParamMD5 and netParamMD5Pro also add VPN and proxy flags from isVpn and isProxy. A
 * JSONObject argument is modified in place, so callers see the added fields on their own object.
 */
package com.tortaren.sdk.appcompat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Base64;

import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.tool.AppCompatTimeAdjuster;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatMD5Util {
    /**
     * Returns the MD5 of the platform-default-charset bytes of source as 32 lowercase hex
     * characters, or an empty string when MD5 is unavailable; a null source throws
     * NullPointerException, which is not caught here.
     */
    public static String md5(String source) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(source.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : digest.digest()) {
                // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example
                // byte -1 becomes 255 and prints as "ff".
                int i = b;
                if (i < 0) {
                    i += 256;
                }
                // toHexString drops leading zeros, so values below 16 get a padding zero to keep
                // two digits per byte: 10 prints as "0a", not "a".
                if (i < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(i));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the signed body as a JSON string. A null body, or one that is neither a JSONObject
     * nor a String, starts from an empty object; a String that fails to parse leaves jsonObject
     * null and yields an empty string. If a later step throws, the trace is printed and the object
     * is returned with whatever fields were set before the failure.
     */
    public static String netParamMD5(Object body) {
        JSONObject jsonObject = null;
        try {
            if (body instanceof JSONObject) {
                jsonObject = (JSONObject) body;
            } else if (body instanceof String) {
                jsonObject = new JSONObject((String) body);
            } else {
                jsonObject = new JSONObject();
            }
            // region and language only fill gaps, so caller-supplied values are kept, while the
            // underscore fields put below overwrite any value the caller sent.
            if (!jsonObject.has("region")) {
                jsonObject.put("region", Locale.getDefault().getCountry());
            }
            if (!jsonObject.has("language")) {
                jsonObject.put("language", Locale.getDefault().getLanguage());
            }
            jsonObject.put("_appid", AppCompatConfigManager.getInstance().getAppId());
            // _ts is taken from AppCompatTimeAdjuster and stored as a string, so it enters the
            // signature as text like the other values.
            jsonObject.put("_ts", AppCompatTimeAdjuster.getCurrentTimestamp() + "");
            // When isStringEmpty reports the channel, version name or token as empty, an empty
            // string is put instead, so the key is still present in the signed set.
            jsonObject.put("_ch", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getAppChannel()) ? "" : AppCompatConfigManager.getInstance().getAppChannel());
            jsonObject.put("_av", AppCompatStringUtil.isStringEmpty(AppCompatCommonUtil.appVersionName(AppCompatConfigManager.getInstance().getContext())) ? "" : AppCompatCommonUtil.appVersionName(AppCompatConfigManager.getInstance().getContext()));
            jsonObject.put("_sv", AppCompatConfigManager.getInstance().getSDKVersion());
            jsonObject.put("_token", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getToken()) ? "" : AppCompatConfigManager.getInstance().getToken());
            // Bodies whose id is "open_record" are sent without _imei2; optString returns an empty
            // string when id is absent, so the comparison does not fail on a missing key.
            if (!"open_record".equals(jsonObject.optString("id"))) {
                jsonObject.put("_imei2", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getUniqueId()) ? "" : AppCompatConfigManager.getInstance().getUniqueId());
            }
            // tm and ly carry the VPN and proxy checks as 1 or 0.
            jsonObject.put("tm", isVpn() ? 1 : 0);
            jsonObject.put("ly", isProxy() ? 1 : 0);
            //Base64编码敏感数据
            encodeParams(jsonObject);
            // Encoding runs before signing so the hash covers _sensorData and _pData instead of
            // the raw fields; an incoming _sign is removed so it does not feed into its own
            // replacement.
            if (jsonObject.has("_sign")) {
                jsonObject.remove("_sign");
            }
            /**
             * 升序排序及MD5
             */
            StringBuilder md5String = new StringBuilder();
            // Only values are concatenated, with no keys or separators, in the iteration order of
            // the map returned by AscendingOrder. Example: if it yields region="CN" then _ts="42"
            // and the secret is S, the hash input is "CN42" followed by S.
            Map<String, String> sortMap = AppCompatSortUtil.AscendingOrder(jsonObject);
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                md5String.append(entry.getValue());
            }
            // The app secret is appended after all values and is not itself put into the body.
            String sign = AppCompatMD5Util.md5(md5String.append(AppCompatConfigManager.getInstance().getAppSecret()).toString());
            jsonObject.put("_sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null != jsonObject ? jsonObject.toString() : "";
    }

    /**
     * 使用原始appId和原始渠道生成签名参数
     */
    public static String netParamMD5Pro(Object body) {
        JSONObject jsonObject = null;
        try {
            if (body instanceof JSONObject) {
                jsonObject = (JSONObject) body;
            } else if (body instanceof String) {
                jsonObject = new JSONObject((String) body);
            } else {
                jsonObject = new JSONObject();
            }
            if (!jsonObject.has("region")) {
                jsonObject.put("region", Locale.getDefault().getCountry());
            }
            if (!jsonObject.has("language")) {
                jsonObject.put("language", Locale.getDefault().getLanguage());
            }
            // Here _appid and _ch come from getOriginalAppId and getOriginalChannel; every other
            // step is a separate copy of the netParamMD5 sequence.
            jsonObject.put("_appid", AppCompatConfigManager.getInstance().getOriginalAppId());

            jsonObject.put("_ts", AppCompatTimeAdjuster.getCurrentTimestamp() + "");
            jsonObject.put("_ch", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getOriginalChannel()) ? "" : AppCompatConfigManager.getInstance().getOriginalChannel());
            jsonObject.put("_av", AppCompatStringUtil.isStringEmpty(AppCompatCommonUtil.appVersionName(AppCompatConfigManager.getInstance().getContext())) ? "" : AppCompatCommonUtil.appVersionName(AppCompatConfigManager.getInstance().getContext()));
            jsonObject.put("_sv", AppCompatConfigManager.getInstance().getSDKVersion());
            jsonObject.put("_token", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getToken()) ? "" : AppCompatConfigManager.getInstance().getToken());
            if (!"open_record".equals(jsonObject.optString("id"))) {
                jsonObject.put("_imei2", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getUniqueId()) ? "" : AppCompatConfigManager.getInstance().getUniqueId());
            }
            jsonObject.put("tm", isVpn() ? 1 : 0);
            jsonObject.put("ly", isProxy() ? 1 : 0);
            //Base64编码敏感数据
            encodeParams(jsonObject);
            if (jsonObject.has("_sign")) {
                jsonObject.remove("_sign");
            }
            /**
             * 升序排序及MD5
             */
            StringBuilder md5String = new StringBuilder();
            Map<String, String> sortMap = AppCompatSortUtil.AscendingOrder(jsonObject);
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                md5String.append(entry.getValue());
            }
            String sign = AppCompatMD5Util.md5(md5String.append(AppCompatConfigManager.getInstance().getAppSecret()).toString());
            jsonObject.put("_sign", sign);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in netParamMD5, a String body that fails to parse returns an empty string.
        return null != jsonObject ? jsonObject.toString() : "";
    }

    /**
     * 只添加基础参数并签名，结果写回传入的JSONObject，返回值恒为null
     */
    public static String netParamMD5Only(Object body) {
        // Adds only region, language, the original _appid and _ts before encoding and signing; no
        // channel, version, token, device-id or network fields are set. The signed result is
        // observable only when body is a JSONObject, since a String body is parsed into a new
        // object that is then dropped.
        JSONObject jsonObject = null;
        try {
            if (body instanceof JSONObject) {
                jsonObject = (JSONObject) body;
            } else if (body instanceof String) {
                jsonObject = new JSONObject((String) body);
            } else {
                jsonObject = new JSONObject();
            }
            if (!jsonObject.has("region")) {
                jsonObject.put("region", Locale.getDefault().getCountry());
            }
            if (!jsonObject.has("language")) {
                jsonObject.put("language", Locale.getDefault().getLanguage());
            }
            jsonObject.put("_appid", AppCompatConfigManager.getInstance().getOriginalAppId());
            jsonObject.put("_ts", AppCompatTimeAdjuster.getCurrentTimestamp() + "");
            //Base64编码敏感数据
            encodeParams(jsonObject);
            if (jsonObject.has("_sign")) {
                jsonObject.remove("_sign");
            }
            /**
             * 升序排序及MD5
             */
            StringBuilder md5String = new StringBuilder();
            Map<String, String> sortMap = AppCompatSortUtil.AscendingOrder(jsonObject);
            for (Map.Entry<String, String> entry : sortMap.entrySet()) {
                md5String.append(entry.getValue());
            }
            String sign = AppCompatMD5Util.md5(md5String.append(AppCompatConfigManager.getInstance().getAppSecret()).toString());
            jsonObject.put("_sign", sign);
        } catch (JSONException e) {
        }
        // Only JSONException was caught above, so other runtime exceptions reach the caller before
        // this return.
        return null;
    }

    /**
     * Rewrites sensitive fields in place: sensorData becomes Base64 _sensorData, and any of _imei,
     * androidId and mac are gathered into one JSON map stored as Base64 _pData. Base64.DEFAULT
     * ends its output with a line feed and wraps long output, so trim strips only the outer
     * whitespace.
     */
    private static void encodeParams(JSONObject jsonObject) {
        if (jsonObject.has("sensorData")){
            String sensorData = jsonObject.optString("sensorData");
            try {
                jsonObject.put("_sensorData",Base64.encodeToString(sensorData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim());
                // The raw field is removed only after the encoded copy was put, so a failure
                // leaves sensorData as it was.
                jsonObject.remove("sensorData");
            }catch (Exception e){

            }
        }
        Map<String, String> params = new HashMap<>();
        if (jsonObject.has("_imei")) {
            params.put("_imei", jsonObject.optString("_imei"));
        }
        if (jsonObject.has("androidId")) {
            params.put("androidId", jsonObject.optString("androidId"));
        }
        if (jsonObject.has("mac")) {
            params.put("mac", jsonObject.optString("mac"));
        }
        // With none of the three ids present, no _pData is added.
        if (params.isEmpty()) return;
        String paramJson = AppCompatStringUtil.toJson(params);
        if (!TextUtils.isEmpty(paramJson)) {
            try {
                jsonObject.put("_pData", Base64.encodeToString(paramJson.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT).trim());
                // The raw ids are removed only once _pData is in place; if toJson returns null or
                // an empty string they all stay in the body unencoded.
                jsonObject.remove("_imei");
                jsonObject.remove("androidId");
                jsonObject.remove("mac");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reports a VPN if either check finds one; both checks always run.
     */
    private static boolean isVpn() {
        boolean vpn = hasVpnInterface();
        boolean vpn2 = hasVpnTransport(AppCompatConfigManager.getInstance().getContext());
        return vpn || vpn2;
    }

    /**
     * Scans the network interfaces for one that is up, has at least one address, and is named tun0
     * or ppp0. Any error, including a null enumeration, yields false.
     */
    private static boolean hasVpnInterface() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                //过滤掉不活跃的网络接口
                if (!networkInterface.isUp() || networkInterface.getInterfaceAddresses().size() == 0) {
                    continue;
                }

                if ("tun0".equals(networkInterface.getName()) || "ppp0".equals(networkInterface.getName())) {
                    return true;
                }
            }
        }catch (Throwable throwable){

        }
        return false;
    }

    /**
     * True when any network known to ConnectivityManager has the VPN transport; a null context or
     * service, or any other error, falls through to false.
     */
    private static boolean hasVpnTransport(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    return true;
                }
            }
        }catch (Throwable throwable){

        }
        return false;
    }

    /**
     * Reads the JVM-wide http.proxyHost and http.proxyPort properties; a proxy counts only when
     * the host is non-empty and a port other than -1 is set. Example: host set with port "8080"
     * gives true; host set without a port parses "-1" and gives false.
     */
    private static boolean isProxy() {
        String proxyAddress = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        int port = Integer.parseInt(proxyPort != null ? proxyPort : "-1");
        return TextUtils.isEmpty(proxyAddress) ? false : port != -1;
    }
}
