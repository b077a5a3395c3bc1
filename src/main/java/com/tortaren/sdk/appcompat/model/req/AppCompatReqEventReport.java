/*
 * Collects event report fields through setters and turns them into the request json. toJsonObj
 * writes every field into jsObj, a field from the base class, and then always hands jsObj to
 * AppCompatMD5Util.netParamMD5 in the finally block. Call toJsonObj only after all setters, since
 * values set later are not in the returned object.
 */
package com.tortaren.sdk.appcompat.model.req;

import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告/用户事件上报（eventreport）的请求参数
 */
public class AppCompatReqEventReport extends AppCompatReqBaseConvertJs {
    private String codeId;      //平台广告id
    private String actionId;
    private String taskId;
    private String className;
    private String methodName;
    private String paramValue;
    private String returnValue;
    private String code;        //广告位编码
    private String platform;
    private String extValue;
    private String source;
    private String ecpm;
    private String requestId;
    /**
     * Whole seconds, kept as a primitive int, so it reads 0 when never set.
     */
    private int loadSecond;     //从开始加载到此事件的秒数

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setExtValue(String extValue) {
        this.extValue = extValue;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setLoadSecond(int loadSecond) {
        this.loadSecond = loadSecond;
    }

    @Override
    public JSONObject toJsonObj() {
        try {
            // A null value is not written, so its key is left out.
            jsObj.put("codeId", codeId);
            jsObj.put("actionId", actionId);
            jsObj.put("taskId", taskId);
            jsObj.put("className", className);
            jsObj.put("methodName", methodName);
            jsObj.put("paramValue", paramValue);
            jsObj.put("returnValue", returnValue);
            jsObj.put("code", code);
            jsObj.put("platform", platform);
            jsObj.put("extValue", extValue);
            jsObj.put("source", source);
            jsObj.put("ecpm", ecpm);
            jsObj.put("requestId", requestId);
            // loadSecond is primitive, so unlike the string fields its key is always present.
            jsObj.put("loadSecond", loadSecond);
        } catch (JSONException e) {
            // Keys put before a failure stay in jsObj and later ones are absent; the object is
            // still processed and returned.
            e.printStackTrace();
        } finally {
            // Runs on the success and failure paths alike, after the last put, so it sees the
            // final set of keys.
            AppCompatMD5Util.netParamMD5(jsObj);
        }
        return jsObj;
    }
}
