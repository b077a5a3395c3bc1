// Stand-in for the X5 web engine (com.tencent.smtt.export.external.interfaces): a request the page
// makes, handed on from android.webkit.WebResourceRequest.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {

    Uri getUrl();

    Map<String, String> getRequestHeaders();
}
