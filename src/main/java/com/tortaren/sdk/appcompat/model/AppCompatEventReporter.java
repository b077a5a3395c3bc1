/*
 * Builds one event record and sends it to the server through AppCompatApiManager. It is created
 * either empty or from an ad slot and ad info. The chained setters each overwrite one field and
 * return the same object. report() copies the fields into an AppCompatReqEventReport and uploads
 * it. A method-name list, which clone() shares between copies, stops the same methodName from
 * being sent more than once.
 */
package com.tortaren.sdk.appcompat.model;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tortaren.sdk.appcompat.model.req.AppCompatReqEventReport;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.utils.AppCompatStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppCompatEventReporter {

    /**
     * These fields stay null or 0 until a builder method or create(adSlot, ...) fills them, and
     * report() sends whatever they hold at that moment.
     */
    private String codeId;
    private String actionId;
    private String taskId;
    private String className;
    private String methodName;
    private String paramValue;
    private String returnValue;
    private String code;
    private String platform;
    private String extValue;
    private String source;
    private String ecpm;
    private int loadSecond;
    private String requestId;
    private int type;
    /**
     * Set only by create(adSlot, type, adInfo), from SystemClock.uptimeMillis(). That clock stops
     * during deep sleep, so take differences only against the same clock.
     */
    private long beginTime;

    public String getCodeId() {
        return codeId;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getType() {
        return type;
    }

    /**
     * 防止重复上报
     */
    private List<String> methodNameList = new ArrayList<>();

    public String getEcpm() {
        return ecpm;
    }

    public String getPlatform() {
        return platform;
    }

    private AppCompatEventReporter() {

    }

    /**
     * Gives an empty reporter: every field is null or 0, and it gets its own new dedup list.
     */
    public static AppCompatEventReporter create() {
        return new AppCompatEventReporter();
    }

    /**
     * adSlot must be non-null because its getters are called directly. adInfo may be null, and
     * then codeId and platform stay null until codeId() or platform() sets them.
     */
    public static AppCompatEventReporter create(AppCompatAdSlot adSlot, int type, AppCompatAdInfo adInfo) {
        AppCompatEventReporter builder = new AppCompatEventReporter();
        builder.actionId = adSlot.getActionId();
        builder.taskId = adSlot.getTaskId();
        builder.code = adSlot.getAdCode();
        builder.type = type;
        builder.beginTime = SystemClock.uptimeMillis();
        if (adInfo != null) {
            builder.codeId = adInfo.getAdId();
            builder.platform = adInfo.getChannel();
        }
        return builder;
    }

    public AppCompatEventReporter source(String value) {
        source = value;
        return this;
    }

    public AppCompatEventReporter codeId(String value) {
        codeId = value;
        return this;
    }

    public AppCompatEventReporter actionId(String value) {
        actionId = value;
        return this;
    }

    public AppCompatEventReporter taskId(String value) {
        taskId = value;
        return this;
    }

    public AppCompatEventReporter className(String value) {
        className = value;
        return this;
    }

    public AppCompatEventReporter methodName(String value) {
        methodName = value;
        return this;
    }

    public AppCompatEventReporter paramValue(String value) {
        paramValue = value;
        return this;
    }

    public AppCompatEventReporter returnValue(String value) {
        returnValue = value;
        return this;
    }

    public AppCompatEventReporter code(String value) {
        code = value;
        return this;
    }

    public AppCompatEventReporter platform(String value) {
        platform = value;
        return this;
    }

    /**
     * Replaces the dedup list with the caller's reference instead of copying it. Reporters that
     * hold the same list therefore suppress each other's repeated method names.
     */
    public AppCompatEventReporter methodList(List<String> methodList) {
        methodNameList = methodList;
        return this;
    }

    public AppCompatEventReporter extValue(String value) {
        extValue = value;
        return this;
    }

    public AppCompatEventReporter ecpm(String value) {
        ecpm = value;
        return this;
    }

    public AppCompatEventReporter loadSecond(int value) {
        loadSecond = value;
        return this;
    }

    public AppCompatEventReporter requestId(String value) {
        requestId = value;
        return this;
    }

    /**
     * Returns at once if methodName was already reported through this list. A null methodName is
     * also tracked, so a second report with null is skipped. The name is added before the request
     * is built, so a send that fails inside the try still counts as reported.
     */
    public void report() {
        try {
            if (methodNameList.contains(methodName)) {
                return;
            }
            methodNameList.add(methodName);
            AppCompatReqEventReport qfqReqEventReport = new AppCompatReqEventReport();
            qfqReqEventReport.setCodeId(codeId);
            qfqReqEventReport.setActionId(actionId);
            qfqReqEventReport.setTaskId(taskId);
            qfqReqEventReport.setClassName(className);
            qfqReqEventReport.setMethodName(methodName);
            // A null or empty paramValue (as judged by AppCompatStringUtil) is sent as "" instead.
            qfqReqEventReport.setParamValue(AppCompatStringUtil.isStringEmpty(paramValue) ? "" : paramValue);
            qfqReqEventReport.setReturnValue(returnValue);
            qfqReqEventReport.setCode(code);
            qfqReqEventReport.setPlatform(platform);
            qfqReqEventReport.setExtValue(extValue);
            qfqReqEventReport.setSource(source);
            // ecpm and requestId are set on the request only when non-empty, so an empty value
            // leaves whatever AppCompatReqEventReport holds by default.
            if (!TextUtils.isEmpty(ecpm)) {
                qfqReqEventReport.setEcpm(ecpm);
            }
            if (!TextUtils.isEmpty(requestId)) {
                qfqReqEventReport.setRequestId(requestId);
            }
            qfqReqEventReport.setLoadSecond(loadSecond);

            // The success listener ignores the response and the third argument is null. The
            // outcome of the upload never reaches this object.
            AppCompatApiManager.getInstance().uploadUserEvent(qfqReqEventReport, new AppCompatResponse.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AppCompatEventReporter clone() {
        return create()
                .codeId(codeId)
                .actionId(actionId)
                .taskId(taskId)
                .className(className)
                .methodName(methodName)
                .paramValue(paramValue)
                .returnValue(returnValue)
                .code(code)
                .platform(platform)
                .extValue(extValue)
                .source(source)
                .ecpm(ecpm)
                .loadSecond(loadSecond)
                .requestId(requestId)
                .methodList(methodNameList);
    }
}
