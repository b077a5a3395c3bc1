// Stand-in for the X5 web engine (com.tencent.smtt.export.external.interfaces): a load error,
// handed on from android.webkit.WebResourceError.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {

    /** One of the android.webkit.WebViewClient ERROR_* codes. */
    public abstract int getErrorCode();
}
