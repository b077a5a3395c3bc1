// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi): the app's handle to WeChat.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** WeChat answers later by starting the app's <package>.wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Hands a WeChat answer found in the intent to the handler; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
