// Stand-in for the X5 web engine (com.tencent.smtt.sdk.WebChromeClient): the browser-UI callbacks,
// called by com.tencent.smtt.sdk.WebView from the android.webkit.WebChromeClient of its system WebView.
package com.tencent.smtt.sdk;

import android.net.Uri;

public class WebChromeClient {

    /** The choices of a file chooser request (the project only passes them on). */
    public abstract static class FileChooserParams {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** The legacy file chooser form; system WebViews of API 21+ ask through onShowFileChooser. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    /** false: no chooser is shown and the page's request ends unanswered by this client. */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }
}
