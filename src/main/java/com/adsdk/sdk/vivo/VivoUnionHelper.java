/*
 * Wraps the vivo union SDK for account login and exit, and posts form data over HTTP. login keeps
 * the caller's callback and registers a relay that saves the openId and authToken from a
 * successful login before forwarding each event; then it starts the SDK login. authToken depends
 * on that saved token, so it must run after a login. It performs blocking network I/O through post
 * and parses the JSON reply.
 */
package com.adsdk.sdk.vivo;

import android.app.Activity;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoUnionHelper {

    /**
     * Eagerly created singleton, so the saved login token is shared by every caller.
     */
    private static final VivoUnionHelper instance = new VivoUnionHelper();

    public static VivoUnionHelper getInstance() {
        return instance;
    }

    private String mAuthToken;
    private String mOpenId;
    private VivoAccountCallback mListen;
    private long mDiff = 5 * 60 * 1000;

    public void login(Activity activity, final VivoAccountCallback callback) {
        mListen = callback;
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String openId, String authToken) {
                // Stored before forwarding so that authToken can send this token once a login has
                // succeeded.
                mAuthToken = authToken;
                mOpenId = openId;
                if (callback != null) {
                    callback.onVivoAccountLogin(userName, openId, authToken);
                }
            }

            @Override
            public void onVivoAccountLogout(int requestCode) {
                if (callback != null) {
                    callback.onVivoAccountLogout(requestCode);
                }
            }

            @Override
            public void onVivoAccountLoginCancel() {
                if (callback != null) {
                    callback.onVivoAccountLoginCancel();
                }
            }
        });
        // The account callback is registered before login starts so that the login result reaches
        // the relay.
        VivoUnionSDK.login(activity);
    }

    public void exit(Activity activity, VivoExitCallback callback) {
        VivoUnionSDK.exit(activity, callback);
    }

    /**
     * 用token去vivo联运服务器校验
     */
    public void authToken() {
        Map<String, String> params = new HashMap<String, String>();
        // mAuthToken is null until a login succeeds. URLEncoder.encode then throws inside post,
        // post returns an empty string, and new JSONObject("") throws a JSONException that is
        // caught below.
        params.put("opentoken", mAuthToken);

		/*
         * 校验token，结果包含openid
		 */
        String response = post("https://joint-account.vivo.com.cn/cp/user/auth", params, 20 * 1000);
        try {
            JSONObject result = new JSONObject(response);
            JSONObject open;
            int retCode = result.optInt("retcode");
            open = result.optJSONObject("data");
            if (open != null) {
                String openId = open.optString("openid");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends params as an application/x-www-form-urlencoded POST body and returns the response
     * text. Any exception is swallowed and leaves whatever was read so far, often an empty string;
     * a null or empty map sends an empty body.
     */
    public String post(String url, Map<String, String> params, int timeout) {
        HttpURLConnection conn = null;
        StringBuilder megBack = new StringBuilder("");
        try {
            StringBuilder paramsMeg = new StringBuilder("");
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue();
                    String key = entry.getKey();
                    paramsMeg.append(key);
                    paramsMeg.append('=');
                    paramsMeg.append(
                            URLEncoder.encode(value, "UTF-8"));
                    paramsMeg.append('&');
                }

                // Drops the trailing '&'; for example, {opentoken=a b} builds "opentoken=a+b&" and
                // becomes "opentoken=a+b".
                paramsMeg.deleteCharAt(paramsMeg.length() - 1);
            }
            byte[] paramsData = paramsMeg.toString().getBytes();

            URL url_ = new URL(url);
            conn = (HttpURLConnection) url_.openConnection();

            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setConnectTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("content-Type",
                    "application/x-www-form-urlencoded");

            OutputStream os = conn.getOutputStream();
            os.write(paramsData);
            os.flush();
            os.close();
            int code;
            try {
                code = conn.getResponseCode();
            } catch (IOException e) {
                // If reading the status throws, it is read once more; a second failure goes to the
                // outer catch.
                code = conn.getResponseCode();
            }
            // Codes from 200 to 399 read the normal stream, and all others read getErrorStream, so
            // error bodies are returned the same way as successful ones.
            if (code >= 200 && code < 400) {
                InputStreamReader input = new InputStreamReader(conn.getInputStream());
                BufferedReader bufReader = new BufferedReader(input);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    // readLine strips line terminators, so a multi-line body is joined without
                    // separators.
                    megBack.append(line);
                }
                input.close();
            } else {
                InputStreamReader input = new InputStreamReader(conn.getErrorStream());
                BufferedReader bufReader = new BufferedReader(input);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    megBack.append(line);
                }
                input.close();
            }

        } catch (Exception e) {

        } finally {
            if (conn != null) {
                // Runs after success and failure alike, releasing the connection.
                conn.disconnect();
            }
        }

        return megBack.toString();

    }

}
