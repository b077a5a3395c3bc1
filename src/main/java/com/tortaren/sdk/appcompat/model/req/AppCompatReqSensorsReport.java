/*
 * Builds an analytics event request: the SensorsDataAPI preset properties receive four version
 * fields, the caller's sensorData keys are merged in, and the merged object is sent as a string
 * together with eventName, followed by the netParamMD5 step. setSensorData and setEventName must
 * be called before toJsonObj for those values to appear.
 */
package com.tortaren.sdk.appcompat.model.req;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatReqSensorsReport extends AppCompatReqBaseConvertJs {
    private JSONObject sensorData;
    private String eventName;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setSensorData(JSONObject sensorData) {
        this.sensorData = sensorData;
    }

    @Override
    public JSONObject toJsonObj() {
        try {
            JSONObject presetProperties = SensorsDataAPI.sharedInstance().getPresetProperties();
            presetProperties.put("qfq_sv", AppCompatConfigManager.getInstance().getSDKVersion());
            presetProperties.put("qfq_cv", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().appConfig.getComponentVersion()) ? "" : AppCompatConfigManager.getInstance().appConfig.getComponentVersion());
            presetProperties.put("qfq_ev", AppCompatConfigManager.getInstance().getEv());
            presetProperties.put("qfq_dv", AppCompatConfigManager.getInstance().getDv());
            // Preset and version keys are put first, so a caller key with the same name, such as
            // qfq_sv, is skipped by writeToJson and cannot override them.
            writeToJson(presetProperties, sensorData);
            jsObj.put("sensorData", presetProperties.toString());
            // A null eventName makes put remove the key, so the request then carries no eventName.
            jsObj.put("eventName", eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppCompatMD5Util.netParamMD5(jsObj);
        }
        return jsObj;
    }

    /**
     * Copies each key of fromWriter into json only where json lacks it, changing json in place and
     * returning it; a null fromWriter leaves json as it was. Example: merging {a:1, c:4} into
     * {a:2} gives {a:2, c:4}.
     */
    private JSONObject writeToJson(JSONObject json, JSONObject fromWriter) {
        if (fromWriter != null) {
            try {
                Iterator it = fromWriter.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = fromWriter.opt(key);
                    if (!json.has(key)) {
                        json.put(key, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return json;
    }


}
