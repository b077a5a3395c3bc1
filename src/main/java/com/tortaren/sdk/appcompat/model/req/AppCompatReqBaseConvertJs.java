/*
 * Provides the shared base for request models: each subclass writes into the inherited jsObj
 * inside toJsonObj and returns that same object for a network call. The constructor seeds jsObj
 * with the default locale's country and language codes, so every subclass payload starts with
 * these two keys before its own fields are added. A private builder assembles common fields
 * (token, app id, channel, app version, SDK version, unique id, locale) from the config manager
 * singleton, putting "" wherever a value is empty.
 */
package com.tortaren.sdk.appcompat.model.req;

import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  统一网络参数格式
 */
public abstract class AppCompatReqBaseConvertJs {
    /**
     * Shared with subclasses, which put into this same object; it is created once per instance, so
     * calling toJsonObj twice writes into one object and later puts replace earlier values under
     * the same key.
     */
    public JSONObject jsObj = new JSONObject();

    /**
     * Any exception from put is swallowed, so construction never fails here; a failing put only
     * leaves jsObj without region or language.
     */
    public AppCompatReqBaseConvertJs() {
        try {
            jsObj.put("region", Locale.getDefault().getCountry());
            jsObj.put("language", Locale.getDefault().getLanguage());
        } catch (Exception e) {
        }
    }

    /**
     * 通用网络请求字段
     * @return 通用网络请求字段 json
     */
    private JSONObject toGeneralJsonObj() {
        JSONObject jsobject = new JSONObject();
        try {
            jsobject.put("_token", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getToken()) ? "" : AppCompatConfigManager.getInstance().getToken());
            jsobject.put("_appid", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getAppId()) ? "":AppCompatConfigManager.getInstance().getAppId());
            jsobject.put("_ch", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getAppChannel()) ? "":AppCompatConfigManager.getInstance().getAppChannel());
            jsobject.put("_av", AppCompatStringUtil.isStringEmpty(AppCompatCommonUtil.appVersionName(AppCompatConfigManager.getInstance().getContext())) ? "" : AppCompatCommonUtil.appVersionName(AppCompatConfigManager.getInstance().getContext()));
            jsobject.put("_sv", AppCompatConfigManager.getInstance().getSDKVersion());
            jsobject.put("_imei2", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getUniqueId())?"":AppCompatConfigManager.getInstance().getUniqueId());
            jsobject.put("region", Locale.getDefault().getCountry());
            jsobject.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
        }
        return jsobject;
    }

    /**
     * 将每个类转成json
     * @return json
     */
    public abstract JSONObject toJsonObj();
}
