/*
 * Thin wrapper that forwards requests to the single Volley RequestQueue given at construction. It
 * neither starts nor stops that queue, so the caller must pass one that is already started.
 */
package com.tortaren.sdk.appcompat.outer.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 请求队列，包装一个已启动的 Volley RequestQueue。
 * 由 toolbox.AppCompatVolley.newRequestQueue(Context) 创建。
 */
public class AppCompatRequestQueue {

    private final RequestQueue queue;

    public AppCompatRequestQueue(RequestQueue queue) {
        this.queue = queue;
    }

    /**
     * 加入队列，由 Volley 的工作线程发出，结果回到主线程
     */
    public <T> Request<T> add(Request<T> request) {
        return queue.add(request);
    }
}
