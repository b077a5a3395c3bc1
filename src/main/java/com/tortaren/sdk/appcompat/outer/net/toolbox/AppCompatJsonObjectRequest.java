/*
 * Builds Volley requests whose answer body is parsed into a JSONObject and whose callbacks use the
 * SDK's own listener types. Both constructors end in JsonRequest, with listeners adapted by the
 * toVolley overloads, and every request turns off caching and retries. parseNetworkResponse
 * decodes the bytes with the response charset and turns decode or json failures into ParseError,
 * which reaches the error listener as an AppCompatVolleyError.
 */
package com.tortaren.sdk.appcompat.outer.net.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.outer.net.AppCompatVolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应答为 JSONObject 的请求（Volley JsonRequest）。
 * GET：(url, null, listener, errorListener)；POST/PUT：(method, url, body, listener, errorListener)，
 * body 是已签名（可能已加密）的字符串。两个回调都可以为 null。
 */
public class AppCompatJsonObjectRequest extends JsonRequest<JSONObject> {

    /**
     * 单次请求超时（毫秒）
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * jsonRequest 为 null 时发 GET，否则把它作为 POST 的 body
     */
    public AppCompatJsonObjectRequest(String url, JSONObject jsonRequest,
                                      AppCompatResponse.Listener<JSONObject> listener,
                                      AppCompatResponse.ErrorListener errorListener) {
        // The method depends on the body alone: null means a GET with no body, while any object,
        // even an empty one, means a POST whose body is its toString.
        this(jsonRequest == null ? Request.Method.GET : Request.Method.POST, url,
                jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    /**
     * @param method      Request.Method 的值，1 为 POST，2 为 PUT
     * @param requestBody 原样发送的 body，可为 null
     */
    public AppCompatJsonObjectRequest(int method, String url, String requestBody,
                                      AppCompatResponse.Listener<JSONObject> listener,
                                      AppCompatResponse.ErrorListener errorListener) {
        super(method, url, requestBody, toVolley(listener), toVolley(errorListener));
        // 接口数据（时间、金币等）不能取缓存；不自动重试，避免奖励类 POST 被重复提交
        setShouldCache(false);
        // Timeout 10000 ms with 0 retries, so a single socket timeout goes straight to the error
        // listener and the backoff multiplier never applies.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to PROTOCOL_CHARSET
            // (UTF-8 in JsonRequest) when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            // A cache entry is still attached, but it is never stored because shouldCache is
            // false.
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    private static Response.Listener<JSONObject> toVolley(final AppCompatResponse.Listener<JSONObject> listener) {
        if (listener == null) {
            return null;
        }
        // A null listener maps to null rather than to a wrapper that would call through null.
        return listener::onResponse;
    }

    private static Response.ErrorListener toVolley(final AppCompatResponse.ErrorListener errorListener) {
        if (errorListener == null) {
            return null;
        }
        // Each failure is wrapped anew, so the listener always receives an AppCompatVolleyError
        // with a readable message.
        return error -> errorListener.onErrorResponse(new AppCompatVolleyError(error));
    }
}
