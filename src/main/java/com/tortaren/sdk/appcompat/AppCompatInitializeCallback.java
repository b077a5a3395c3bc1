package com.tortaren.sdk.appcompat;

/**
 * SDK初始化结果回调。AppCompatConfigManager 在主线程回调，每个回调只收到一次结果。
 */
public interface AppCompatInitializeCallback {

    /**
     * 初始化成功
     */
    void onQfqInitSucceed();

    /**
     * 初始化失败
     *
     * @param error 失败原因，可能为null
     */
    void onQfqInitFailed(String error);
}
