/*
 * Wraps a Volley error so listeners get a non-null, readable message. The constructor copies the
 * original networkResponse, chains the original error as its cause, and builds the message once
 * through buildMessage, which getMessage then returns.
 */
package com.tortaren.sdk.appcompat.outer.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Volley 错误的包装。networkResponse 沿用 Volley 的字段（可能为 null，
 * 例如超时或连不上时），getMessage 总是给出一段可读的说明。
 */
public class AppCompatVolleyError extends VolleyError {

    private final String message;

    public AppCompatVolleyError(VolleyError error) {
        // Passing the original networkResponse keeps the status code and body reachable through
        // the inherited field; a null error gives a null response.
        super(error == null ? null : error.networkResponse);
        if (error != null) {
            // The new object has no cause yet, so initCause succeeds and links the original stack
            // trace.
            initCause(error);
        }
        this.message = buildMessage(error);
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Volley 自带的说明优先；没有时，有 HTTP 响应则给出状态码和服务端的 msg，
     * 否则给出错误类型（如 TimeoutError、NoConnectionError）及其原因。
     */
    private static String buildMessage(VolleyError error) {
        if (error == null) {
            return "unknown error";
        }
        if (error.getMessage() != null && error.getMessage().length() > 0) {
            return error.getMessage();
        }
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // Example: a 500 whose body is {"msg":"busy"} gives "HTTP 500: busy"; a body that is
            // not json, or has no msg, leaves just "HTTP 500".
            String msg = "HTTP " + response.statusCode;
            if (response.data != null && response.data.length > 0) {
                String body = new String(response.data, StandardCharsets.UTF_8);
                try {
                    String serverMsg = new JSONObject(body).optString("msg");
                    if (serverMsg.length() > 0) {
                        msg += ": " + serverMsg;
                    }
                } catch (Exception ignored) {
                }
            }
            return msg;
        }
        // With neither a message nor a response, a TimeoutError without a cause gives just
        // "TimeoutError".
        String msg = error.getClass().getSimpleName();
        if (error.getCause() != null && error.getCause().getMessage() != null) {
            msg += ": " + error.getCause().getMessage();
        }
        return msg;
    }
}
