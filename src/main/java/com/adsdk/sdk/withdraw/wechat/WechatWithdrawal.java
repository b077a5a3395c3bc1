/*
 * Treats "a WeChat account is bound" as the condition for withdrawal. prepare first asks the
 * server's getuser endpoint whether a binding exists; if so it finishes at once, otherwise it
 * launches WeChat login. The login result comes back through WXEntryActivity and the manager into
 * prepareFinished. isBindSuccess caches the last known binding state, and preparing blocks
 * overlapping prepare calls until prepareFinished runs.
 */
package com.adsdk.sdk.withdraw.wechat;

import android.content.Context;

import com.adsdk.sdk.withdraw.IPrepareWithdrawCallback;
import com.adsdk.sdk.withdraw.IWithdrawConditionCallback;
import com.adsdk.sdk.withdraw.IWithdrawalMethod;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerApiManager;
import com.tortaren.sdk.appcompat.inner.AppCompatSdkInnerApi;

import org.json.JSONObject;

/**
 * 微信提现方式：通过微信授权登录绑定微信
 */
public class WechatWithdrawal implements IWithdrawalMethod {
    private boolean isBindSuccess;
    private boolean preparing;
    private IPrepareWithdrawCallback mPrepareCallback;

    @Override
    public void prepare(Context context, IPrepareWithdrawCallback callback) {
        // A second prepare while one is pending returns at once, and its callback is never called.
        if (preparing) {
            return;
        }
        if (context == null) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        preparing = true;
        mPrepareCallback = callback;
        // The lambda ignores its argument. openWechat rechecks isBindSuccess, which allowWithdraw
        // has just updated from the server.
        allowWithdraw(success -> openWechat(context));
    }

    private void openWechat(Context context) {
        if (isBindSuccess) {
            prepareFinished(true);
            return;
        }

        IWXAPI api = WechatManager.getInstance().getWXApi(context);
        if (api == null) {
            // No usable WeChat API means login cannot start, so prepare fails immediately.
            prepareFinished(false);
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "sendAuth_" + context.getPackageName();
            api.sendReq(req);
        }
    }

    @Override
    public void prepareFinished(boolean isSuccess) {
        // A failed bind resets the cached state, so the next allowWithdraw asks the server again.
        isBindSuccess = isSuccess;
        if (mPrepareCallback != null) {
            mPrepareCallback.onResult(isSuccess);
        }
        // The callback runs before preparing is cleared. A prepare called from inside that
        // callback is therefore ignored by the guard at the top of prepare.
        preparing = false;
        mPrepareCallback = null;
    }

    @Override
    public void allowWithdraw(IWithdrawConditionCallback callback) {
        if (isBindSuccess) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            AppCompatSdkInnerApi.getApiManager().getAppCompatDataWithPath(null, "getuser", null, new AppCompatInnerApiManager.AppCompatRespListener() {
                @Override
                public void onResponse(JSONObject responseJson) {
                    if (responseJson != null) {
                        JSONObject jsonObject = responseJson.optJSONObject("model");
                        if (jsonObject != null) {
                            // wechat == 1 means bound. Without a "model" object the value stays
                            // false, because this branch only runs when it was false.
                            isBindSuccess = jsonObject.optInt("wechat", 0) == 1;
                        }
                    }
                    if (callback != null) {
                        callback.onResult(isBindSuccess);
                    }
                }

                @Override
                public void onErrorResponse(String errorMsg) {
                    isBindSuccess = false;
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        }
    }
}
