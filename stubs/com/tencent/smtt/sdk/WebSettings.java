// Stand-in for the X5 web engine (com.tencent.smtt.sdk.WebSettings): hands each setting on to the
// android.webkit.WebSettings of the system WebView behind com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.sdk;

public class WebSettings {

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings systemSettings) {
        this.s = systemSettings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        s.setJavaScriptEnabled(flag);
    }

    public void setUseWideViewPort(boolean use) {
        s.setUseWideViewPort(use);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        s.setLoadWithOverviewMode(overview);
    }

    public void setAllowFileAccess(boolean allow) {
        s.setAllowFileAccess(allow);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        s.setLoadsImagesAutomatically(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        s.setDomStorageEnabled(flag);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        s.setBuiltInZoomControls(enabled);
    }

    public void setSupportZoom(boolean support) {
        s.setSupportZoom(support);
    }

    public void setDisplayZoomControls(boolean enabled) {
        s.setDisplayZoomControls(enabled);
    }

    /** Same values as android.webkit.WebSettings LOAD_* (-1 = default). */
    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    /** Same values as android.webkit.WebSettings MIXED_CONTENT_* (1 = never allow). */
    public void setMixedContentMode(int mode) {
        s.setMixedContentMode(mode);
    }

    public void setBlockNetworkImage(boolean flag) {
        s.setBlockNetworkImage(flag);
    }
}
