/*
 * Callback contract carrying a status code, -1 for error or 200 for success, plus a message.
 */
package com.adsdk.sdk;

public interface CBCallback {
    int CALLBACK_ERR = -1;
    int CALLBACK_SUCCESS = 200;

    void Callback(int code, String message);
}
