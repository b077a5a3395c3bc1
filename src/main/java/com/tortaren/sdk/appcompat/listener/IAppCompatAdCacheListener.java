/*
 * Reports the outcome of an ad cache request: success, or an error code with a message.
 */
package com.tortaren.sdk.appcompat.listener;

public interface IAppCompatAdCacheListener {

    void onSuccess();

    void onError(int code, String message);
}
