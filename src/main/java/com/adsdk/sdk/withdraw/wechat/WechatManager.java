/*
 * Lazily builds one IWXAPI for the process and caches it. The WeChat app id is read from the SDK
 * template config the first time it is needed. A failed attempt is not cached, so each later call
 * tries again.
 */
package com.adsdk.sdk.withdraw.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortaren.sdk.appcompat.inner.AppCompatSdkInnerApi;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;

/**
 * 微信SDK管理类
 */
public class WechatManager {
    /**
     * Set only after the app id exists and WeChat is installed; until then getWXApi rebuilds on
     * every call.
     */
    private IWXAPI wxAPI;
    private String wechatAppId;

    private WechatManager() {
    }

    public static WechatManager getInstance() {
        return Holder.INSTANCE;
    }

    public IWXAPI getWXApi(Context context) {
        if (wxAPI == null) {
            String wechatAppId = getWechatAppId();
            if  (TextUtils.isEmpty(wechatAppId)) {
                return null;
            }
            //true表示校验签名
            IWXAPI api = WXAPIFactory.createWXAPI(context, wechatAppId, true);
            // Shows the toast and returns null on every call while WeChat is missing, without
            // caching anything.
            if (!api.isWXAppInstalled()) {
                AppCompatToastUtil.show(context, "没有安装微信");
                return null;
            }
            wxAPI = api;
            // Registers the app id with WeChat once, when the API is first cached.
            wxAPI.registerApp(wechatAppId);
        }

        return wxAPI;
    }

    public String getWechatAppId() {
        // Caches only a non-empty id. An empty or null id, or a missing template, re-queries the
        // config on the next call.
        if (TextUtils.isEmpty(wechatAppId)) {
            AppCompatTemplate template = AppCompatSdkInnerApi.getApiManager().getAppCompatTemplateConfig();
            if (template != null) {
                wechatAppId = template.getWeChatAppID();
            }
        }
        return wechatAppId;
    }

    private static class Holder {
        public static final WechatManager INSTANCE = new WechatManager();
    }
}
