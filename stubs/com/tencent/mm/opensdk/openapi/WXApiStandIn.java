// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk.openapi): an installed WeChat. It
// answers each request the way WeChat does, by starting the app's <package>.wxapi.WXEntryActivity
// with the response in the Intent extras (a sign-in answers with a fresh one-time code; a share
// is logged with its scene and text).
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

import java.util.UUID;

class WXApiStandIn implements IWXAPI {

    private static final String KEY_APP_ID = "wx_standin_app_id";
    private static final String KEY_TYPE = "wx_standin_resp_type";
    private static final String KEY_ERR_CODE = "wx_standin_resp_err_code";
    private static final String KEY_TRANSACTION = "wx_standin_resp_transaction";
    private static final String KEY_CODE = "wx_standin_auth_code";
    private static final String KEY_STATE = "wx_standin_auth_state";

    private final Context context;
    private final String appId;
    private boolean registered;

    WXApiStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String id) {
        registered = !TextUtils.isEmpty(id) && id.equals(appId);
        return registered;
    }

    @Override
    public boolean isWXAppInstalled() {
        // This is always true here, whatever is on the device, while the real SDK reports whether
        // WeChat is installed.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !registered) {
            return false;
        }
        Bundle resp = new Bundle();
        resp.putString(KEY_APP_ID, appId);
        resp.putInt(KEY_TYPE, req.getType());
        // Every answer is ERR_OK here. With the real WeChat the user can cancel or deny, so
        // errCode can differ.
        resp.putInt(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.putString(KEY_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            // This is 32 hex characters from a random UUID, not a code issued by WeChat.
            resp.putString(KEY_CODE, UUID.randomUUID().toString().replace("-", ""));
            resp.putString(KEY_STATE, ((SendAuth.Req) req).state);
        } else if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null) {
                return false;
            }
            WXMediaMessage.IMediaObject media = share.message.mediaObject;
            Log.i("WXApiStandIn", "shared to " + (share.scene == SendMessageToWX.Req.WXSceneTimeline ? "moments" : "a chat")
                    + ": " + (media instanceof WXTextObject ? ((WXTextObject) media).text : share.message.description));
        }
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(resp);
        // WeChat answers after the call returns, as the real app does.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("WXApiStandIn", "no <package>.wxapi.WXEntryActivity to answer to", e);
                }
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(KEY_TYPE)
                || !TextUtils.equals(appId, intent.getStringExtra(KEY_APP_ID))) {
            return false;
        }
        final int type = intent.getIntExtra(KEY_TYPE, 0);
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(KEY_CODE);
            auth.state = intent.getStringExtra(KEY_STATE);
            resp = auth;
        } else {
            // A share comes back as a plain BaseResp here, where the real SDK gives a
            // SendMessageToWX.Resp.
            resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
