// Stand-in for the X5 web engine (com.tencent.smtt.export.external.interfaces): the SSL error of a
// page, handed on from android.net.http.SslError (the project only passes it on).
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
