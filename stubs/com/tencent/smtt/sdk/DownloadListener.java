// Stand-in for the X5 web engine (com.tencent.smtt.sdk.DownloadListener): the same listener as
// android.webkit.DownloadListener, so it is handed on to the system WebView as it is.
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
