/*
 * Builds the SDK's Volley request queue and can redirect every request to a server named in the
 * app manifest. newRequestQueue reads the APPCOMPAT_SERVER meta-data through readServerSetting and
 * builds a ServerUrlRewriter when that setting is non-blank. It passes the rewriter, or null, to
 * AppCompatNetwork, starts the queue and wraps it in AppCompatRequestQueue. The rewriter parses
 * each URL as a URI and falls back to cutting the text by hand when parsing fails.
 */
package com.tortaren.sdk.appcompat.outer.net.toolbox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.UrlRewriter;
import com.tortaren.sdk.appcompat.outer.net.AppCompatRequestQueue;

import java.net.URI;

/**
 * 创建请求队列（Volley 的 RequestQueue，4 个网络线程，结果回到主线程；连接用 HttpURLConnection）。
 * 应用清单的 meta-data APPCOMPAT_SERVER（如 http://127.0.0.1:18760）存在时，队列发出的每个请求
 * 都改写到这台服务器上，保留原来的路径和查询串；没有这项设置时地址不变。
 */
public class AppCompatVolley {

    private static final String TAG = "AppCompatVolley";
    private static final String META_SERVER = "APPCOMPAT_SERVER";

    public static AppCompatRequestQueue newRequestQueue(Context context) {
        // readServerSetting returns null when the key is missing or the read throws, so
        // TextUtils.isEmpty covers both an unset and a blank setting. In that case the rewriter
        // stays null and AppCompatNetwork gets null.
        String server = readServerSetting(context);
        UrlRewriter rewriter = null;
        if (!TextUtils.isEmpty(server)) {
            Log.i(TAG, "requests are sent to " + server);
            rewriter = new ServerUrlRewriter(server);
        }
        // Volley's queue, dispatchers and main-thread delivery, with AppCompatNetwork in place of
        // BasicNetwork + HurlStack (see there). The requests are never cached
        // (AppCompatJsonObjectRequest), so the queue has no disk cache.
        RequestQueue queue = new RequestQueue(new NoCache(), new AppCompatNetwork(rewriter));
        // The queue is started before it is wrapped, so requests added through the returned
        // wrapper are dispatched at once. Each call builds and starts a separate queue.
        queue.start();
        return new AppCompatRequestQueue(queue);
    }

    private static String readServerSetting(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(META_SERVER) != null) {
                return String.valueOf(metaData.get(META_SERVER)).trim();
            }
        } catch (Exception e) {
            Log.w(TAG, "cannot read " + META_SERVER, e);
        }
        return null;
    }

    /**
     * 把 scheme、主机和端口换成设置里的服务器，路径和查询串不变。
     * 例：设置 http://127.0.0.1:18760 时，https://api.example/v1/getuser?a=1
     * 变为 http://127.0.0.1:18760/v1/getuser?a=1。设置里自带的路径会作为前缀保留。
     */
    static class ServerUrlRewriter implements UrlRewriter {
        private final String base;

        ServerUrlRewriter(String server) {
            String b = server;
            while (b.endsWith("/")) {
                b = b.substring(0, b.length() - 1);
            }
            this.base = b;
        }

        @Override
        public String rewriteUrl(String originalUrl) {
            String pathAndQuery;
            try {
                URI uri = new URI(originalUrl);
                pathAndQuery = uri.getRawPath() == null ? "" : uri.getRawPath();
                if (uri.getRawQuery() != null) {
                    pathAndQuery += "?" + uri.getRawQuery();
                }
            } catch (Exception e) {
                // 不是合法 URI（例如查询串里有未编码的字符）：按文本截掉 scheme 和主机
                pathAndQuery = cutSchemeAndHost(originalUrl);
            }
            // Guarantees a separator after base: "?x=1" becomes "/?x=1", and an empty path becomes
            // "/".
            if (!pathAndQuery.startsWith("/")) {
                pathAndQuery = "/" + pathAndQuery;
            }
            return base + pathAndQuery;
        }

        private static String cutSchemeAndHost(String url) {
            int start = url.indexOf("://");
            start = start < 0 ? 0 : start + 3;
            int slash = url.indexOf('/', start);
            int question = url.indexOf('?', start);
            int cut = slash < 0 ? question : (question < 0 ? slash : Math.min(slash, question));
            return cut < 0 ? "" : url.substring(cut);
        }
    }
}
