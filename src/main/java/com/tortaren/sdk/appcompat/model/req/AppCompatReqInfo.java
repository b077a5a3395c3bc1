/*
 * Builds the device-information request: toJsonObj adds hardware, screen, identifier and counter
 * fields to the locale keys set by the base constructor, attaches analytics preset properties as a
 * string, then passes the object through AppCompatMD5Util.netParamMD5Pro before returning it. The
 * config manager singleton must already hold a context, since most fields are read through it.
 */
package com.tortaren.sdk.appcompat.model.req;

import android.os.Build;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatSharedPreferencesUtils;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatReqInfo extends AppCompatReqBaseConvertJs {
    private String oaid;

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * SDK level and screen sizes are stored as strings by prefixing "", while turn and adTurn stay
     * integers read from shared preferences, defaulting to 0 when nothing is stored.
     */
    @Override
    public JSONObject toJsonObj(){
        try {
            jsObj.put("mac", AppCompatCommonUtil.getMac(AppCompatConfigManager.getInstance().getContext()));
            jsObj.put("osversion", "" + Build.VERSION.SDK_INT);
            jsObj.put("packagename", AppCompatConfigManager.getInstance().getContext().getPackageName());
            jsObj.put("screenheight", "" + AppCompatDisplayUtil.getScreenHeightPixels(AppCompatConfigManager.getInstance().getContext()));
            jsObj.put("screenwidth", "" + AppCompatDisplayUtil.getScreenWidthPixels(AppCompatConfigManager.getInstance().getContext()));
            jsObj.put("brand", Build.MANUFACTURER);
            jsObj.put("model", Build.MODEL);
            jsObj.put("androidId", AppCompatCommonUtil.getAndroidId(AppCompatConfigManager.getInstance().getContext()));
            // oaid stays null unless setOaid was called, and org.json put with a null value
            // removes the key, so the payload then has no oaid entry at all.
            jsObj.put("oaid",oaid);
            jsObj.put("turn", AppCompatSharedPreferencesUtils.getInt(AppCompatConfigManager.getInstance().getContext(), "qfq_turn", 0));
            jsObj.put("adTurn", AppCompatSharedPreferencesUtils.getInt(AppCompatConfigManager.getInstance().getContext(), "qfq_ad_turn", 0));

            // The SensorsDataAPI preset properties are extended with four version fields and sent
            // as one JSON string under sensorData, not as a nested object.
            JSONObject sensorData = SensorsDataAPI.sharedInstance().getPresetProperties();
            // 各种版本号
            sensorData.put("qfq_sv", AppCompatConfigManager.getInstance().getSDKVersion());
            sensorData.put("qfq_cv", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().appConfig.getComponentVersion()) ? "" : AppCompatConfigManager.getInstance().appConfig.getComponentVersion());
            sensorData.put("qfq_ev", AppCompatConfigManager.getInstance().getEv());
            sensorData.put("qfq_dv", AppCompatConfigManager.getInstance().getDv());

            jsObj.put("sensorData", sensorData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the MD5 step covers whatever keys were put before a
            // JSONException; any other exception type is not caught and propagates after this
            // step.
            AppCompatMD5Util.netParamMD5Pro(jsObj);
        }

        return jsObj;
    }

}
