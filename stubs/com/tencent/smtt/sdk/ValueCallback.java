// Stand-in for the X5 web engine (com.tencent.smtt.sdk.ValueCallback): the same callback as
// android.webkit.ValueCallback, so it is handed on to the system WebView as it is.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
