/*
 * Implements Volley's Network interface directly on HttpURLConnection. performRequest loops over
 * execute, which can rewrite the url, sends headers and body, reads status, headers and body, and
 * maps codes outside 2xx to Volley error types. Socket timeouts go through the request's retry
 * policy, which either lets the loop try again or throws. Each attempt opens its own connection
 * and disconnects it when done.
 */
package com.tortaren.sdk.appcompat.outer.net.toolbox;

import android.os.SystemClock;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.UrlRewriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Volley 的 Network：用 HttpURLConnection 发出一个 Request，按 Request 的超时和重试策略，
 * 把应答交回 Volley（状态码 >= 400 时抛出带 networkResponse 的 ClientError / ServerError）。
 * 它代替 BasicNetwork + HurlStack：那两者的基类 BaseHttpStack 链接旧版 Apache HTTP 类，
 * 新平台（以及 API 35 的 android-all）不再提供这些类。
 */
class AppCompatNetwork implements Network {

    private final UrlRewriter urlRewriter;

    /**
     * @param urlRewriter 发出前改写地址，为 null 时不改写
     */
    AppCompatNetwork(UrlRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        // Taken once before the loop, so the duration reported in the response covers all
        // attempts, not just the last.
        long start = SystemClock.elapsedRealtime();
        // Only the timeout branch goes back to the top of the loop; success returns and every
        // other failure throws.
        while (true) {
            try {
                return execute(request, start);
            } catch (SocketTimeoutException e) {
                // 重试策略不允许再试时，retry 会抛出这个错误
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (UnknownHostException | ConnectException e) {
                // An unknown host or a refused connection becomes a NoConnectionError at once,
                // without consulting the retry policy.
                throw new NoConnectionError(e);
            } catch (IOException e) {
                // Any other IO failure, including a url blocked by the rewriter or a missing
                // response code raised inside execute, becomes a NetworkError.
                throw new NetworkError(e);
            }
        }
    }

    private NetworkResponse execute(Request<?> request, long start) throws IOException, VolleyError {
        String url = request.getUrl();
        if (urlRewriter != null) {
            String rewritten = urlRewriter.rewriteUrl(url);
            // A null from the rewriter means the url must not be fetched; the IOException raised
            // here ends up as a NetworkError.
            if (rewritten == null) {
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getTimeoutMs returns the retry policy's current timeout, and it is applied to both
            // the connect and each read.
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            // Bypasses HttpURLConnection's own cache, which is separate from Volley's cache.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            Map<String, String> headers = request.getHeaders();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Set before the body stream is opened, because the method cannot be changed once the
            // connection is connected.
            connection.setRequestMethod(methodName(request.getMethod()));
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                // The request's body content type is added only when getHeaders did not supply
                // one; the key check is case-sensitive.
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int statusCode = connection.getResponseCode();
            // -1 means the response was not valid HTTP; it is raised as an IO failure, which
            // performRequest turns into a NetworkError.
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            List<Header> responseHeaders = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line comes back under a null key and is skipped; each value of a
                // repeated header becomes its own Header.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        responseHeaders.add(new Header(entry.getKey(), value));
                    }
                }
            }
            byte[] data = readBody(connection, request.getMethod(), statusCode);
            // notModified is true only for 304, and the duration counts from the first attempt.
            NetworkResponse response = new NetworkResponse(statusCode, data,
                    statusCode == HttpURLConnection.HTTP_NOT_MODIFIED,
                    SystemClock.elapsedRealtime() - start, responseHeaders);
            if (statusCode >= 200 && statusCode <= 299) {
                return response;
            }
            // 401 and 403 are checked before the general 4xx range, so they raise AuthFailureError
            // instead of ClientError.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                throw new AuthFailureError(response);
            }
            if (statusCode >= 400 && statusCode <= 499) {
                throw new ClientError(response);
            }
            // Remaining codes, such as 500-599, raise a ServerError that carries the full
            // response.
            throw new ServerError(response);
        } finally {
            // Runs on every path, including thrown errors, after the body has already been read
            // fully into memory.
            connection.disconnect();
        }
    }

    private static byte[] readBody(HttpURLConnection connection, int method, int statusCode) throws IOException {
        // HEAD answers and 1xx, 204 and 304 codes carry no body under HTTP rules, so an empty
        // array is returned without touching the streams.
        if (method == Request.Method.HEAD || (100 <= statusCode && statusCode < 200)
                || statusCode == HttpURLConnection.HTTP_NO_CONTENT || statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            return new byte[0];
        }
        InputStream in;
        // getInputStream throws for error codes of 400 and above, and then the body is read from
        // getErrorStream instead.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        // getErrorStream can return null when there is no body; that gives an empty array, never
        // null.
        if (in == null) {
            return new byte[0];
        }
        // try-with-resources closes the stream even if a read fails; the copy grows in 4096-byte
        // chunks until read returns -1.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Maps Volley's method constants to HTTP verbs; GET, the deprecated GET-or-POST value and any
     * unknown constant all map to "GET".
     */
    private static String methodName(int method) {
        switch (method) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.GET:
            case Request.Method.DEPRECATED_GET_OR_POST:
            default:
                return "GET";
        }
    }
}
