/*
 * Receives WeChat SDK callbacks and turns a granted login authorization into a bound account
 * through two server calls. The auth code is first exchanged for the user's profile, then that
 * profile is posted to a bind endpoint. Each success or error path of that chain ends in
 * AppCompatWithdrawManager.notifyPrepareResult, which completes the pending
 * WechatWithdrawal.prepare. Share results are rebroadcast locally instead. The activity finishes
 * right after dispatching a response, so the network listeners may run after it has closed.
 */
package com.adsdk.sdk.withdraw.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.adsdk.sdk.withdraw.AppCompatWithdrawManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerApiManager;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.inner.AppCompatSdkInnerApi;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.receive.callback.AppCompatCallbackReceive;

import org.json.JSONObject;

/**
 * 接收微信授权登录回调，获取微信用户信息后绑定微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getWXApi returns null when no WeChat app id is configured or WeChat is not installed;
        // the intent is then ignored.
        IWXAPI api = WechatManager.getInstance().getWXApi(this);
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent reads getIntent(), so the new intent must replace the old one first, or the
        // earlier response would be handled again.
        setIntent(intent);
        IWXAPI api = WechatManager.getInstance().getWXApi(this);
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Auth responses report a prepare result; a share's result goes to the page that shared.
        // Any other response type just closes the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The type check guards the cast. If an auth-typed response is not a
                // SendAuth.Resp, prepare is reported as failed.
                if (resp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) resp).code;
                    getWechatInfo(code);
                } else {
                    AppCompatWithdrawManager.getInstance().notifyPrepareResult(false);
                }
            } else {
                // A cancelled or denied authorization fails prepare, and no server call is made.
                AppCompatWithdrawManager.getInstance().notifyPrepareResult(false);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // The action string and the extra key must match what the share receiver listens for.
            // The raw errCode is passed through unchanged.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("THIRD_APP_TO_QFQ_SDK_WXSHARE_BROASTRECEIVE")
                    .putExtra(AppCompatCallbackReceive.EXTRA_SHARE_ERR_CODE, resp.errCode));
        }
        // Runs for every response type, including auth success, before the profile and bind
        // requests have answered.
        finish();
    }

    private void getWechatInfo(String code) {
        JSONObject requestParams = new JSONObject();
        // If a put fails, that field is left out and the request is still sent.
        try {
            requestParams.put("code", code);
            requestParams.put("appId", AppCompatInnerEventUtil.getAppId());
        } catch (Exception e) {
        }

        // The debug flag from the config manager selects the test host instead of the production
        // host.
        String url = AppCompatConfigManager.getInstance().isAppToDebug() ? "http://beta.api.example/v2/" : "https://api.example/v2/";
        AppCompatSdkInnerApi.getApiManager().getAppCompatDataWithPath(url, "WeiXin/GetUserInfo", requestParams, new AppCompatInnerApiManager.AppCompatRespListener() {
            @Override
            public void onResponse(JSONObject responseJson) {
                JSONObject infoJsonObject = responseJson.optJSONObject("model");
                // A missing "model" object and an empty openid both fail prepare, because binding
                // needs the openid.
                String openId = infoJsonObject == null ? null : infoJsonObject.optString("openid");
                if (TextUtils.isEmpty(openId)) {
                    AppCompatWithdrawManager.getInstance().notifyPrepareResult(false);
                } else {
                    // The whole profile object is passed on, so bindWechat can copy its fields.
                    bindWechat(infoJsonObject);
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                AppCompatWithdrawManager.getInstance().notifyPrepareResult(false);
            }
        });
    }

    private void bindWechat(JSONObject jsonObject) {
        JSONObject requestParams = new JSONObject();
        try {
            // wechatId is the WeChat app id, not the user's id. The user is identified by openId
            // and unionId.
            requestParams.put("wechatId", WechatManager.getInstance().getWechatAppId());
            // Lower-case profile keys are renamed to the bind API's camel-case names; optString
            // sends "" for any missing key.
            requestParams.put("openId", jsonObject.optString("openid"));
            requestParams.put("unionId", jsonObject.optString("unionid"));
            requestParams.put("nickname", jsonObject.optString("nickname"));
            requestParams.put("sex", jsonObject.optString("sex"));
            requestParams.put("province", jsonObject.optString("province"));
            requestParams.put("city", jsonObject.optString("city"));
            requestParams.put("headImgUrl", jsonObject.optString("headimgurl"));
            requestParams.put("country", jsonObject.optString("country"));
            requestParams.put("language", jsonObject.optString("language"));
        } catch (Exception e) {
        }

        String url = AppCompatConfigManager.getInstance().isAppToDebug() ? "http://test.api.example/" : "https://api.example/";
        AppCompatSdkInnerApi.getApiManager().postAppCompatDataWithPath(url, "share/bindwechat", requestParams, new AppCompatInnerApiManager.AppCompatRespListener() {
            @Override
            public void onResponse(JSONObject responseJson) {
                // Only status 0 counts as bound. A null body or any other status fails prepare.
                if (responseJson != null && responseJson.optInt("status") == 0) {
                    AppCompatWithdrawManager.getInstance().notifyPrepareResult(true);
                } else {
                    AppCompatWithdrawManager.getInstance().notifyPrepareResult(false);
                }
            }

            @Override
            public void onErrorResponse(String errorMsg) {
                AppCompatWithdrawManager.getInstance().notifyPrepareResult(false);
            }
        });

    }
}
