package com.tortaren.sdk.appcompat.outer.net;

/**
 * 网络请求的回调接口。两个接口都只有一个方法，调用方可以直接传 lambda。
 * 回调都在主线程执行（由 Volley 的默认分发器投递到主 Looper）。
 */
public class AppCompatResponse {

    /**
     * 请求成功时回调，参数是解析好的响应
     */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * 请求失败时回调：网络不通、超时、HTTP 错误码或响应无法解析
     */
    public interface ErrorListener {
        void onErrorResponse(AppCompatVolleyError error);
    }
}
