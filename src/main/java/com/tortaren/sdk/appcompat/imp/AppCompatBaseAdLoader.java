/*
 * Shared base for the ad loaders: it holds the slot, the ad info, an optional backup channel and a
 * weak reference to the activity. A subclass must set the protected reporter before loading, and
 * uploadEvent then sends each ad callback through a clone of it. Each report is tagged with the
 * slot's action and task ids, the ad source and the whole seconds since the reporter's begin time.
 * showLoading shows an optional Gloading overlay that a shared main-thread handler switches to
 * success after ten seconds. getRequestId supplies a request id for each loader when the platform
 * gives none.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.billy.android.loading.Gloading;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

public class AppCompatBaseAdLoader {

    /**
     * Non-null only when the loader was built with showLoading true; otherwise showLoading() does
     * nothing.
     */
    protected Gloading.Holder mHolder;
    /**
     * Static, so one handler is shared by every loader. It is created on the first showLoading
     * call and bound to the main looper, so the delayed runnable runs on the UI thread.
     */
    private static Handler sHandler;

    /**
     * Weak, so the loader does not keep the activity alive; getActivity() returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activity;

    private AppCompatAdInfo adInfo;
    private String backupChannel;

    public Activity getActivity() {
        if (activity != null)
            return activity.get();
        return null;
    }

    public String getBackupChannel() {
        return backupChannel;
    }

    public AppCompatAdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Stays null until a subclass assigns it, and uploadEvent does nothing while it is null.
     */
    protected AppCompatEventReporter reporter;

    protected AppCompatAdSlot adSlot;

    private String selfRequestId;

    /**
     * Delegates to the four-argument constructor and then sets backupChannel; loaders built
     * through the other constructor keep it null.
     */
    public AppCompatBaseAdLoader(AppCompatAdSlot mAdSlot, AppCompatAdInfo mAdInfo, String backupChannel, Activity activity, boolean showLoading) {
        this(mAdSlot, mAdInfo, activity, showLoading);
        this.backupChannel = backupChannel;
    }

    public AppCompatBaseAdLoader(AppCompatAdSlot mAdSlot, AppCompatAdInfo mAdInfo, Activity activity, boolean showLoading) {
        adSlot = mAdSlot;
        this.activity = new WeakReference<>(activity);
        adInfo = mAdInfo;
        if (showLoading) {
            if (mHolder == null) {
                mHolder = Gloading.getDefault().wrap(this.activity.get());
            }
        }
    }

    protected void showLoading() {
        if (mHolder != null) {
            mHolder.showLoading();
            if (sHandler == null)
                sHandler = new Handler(Looper.getMainLooper());
            // The runnable holds this loader for ten seconds and calls showLoadSuccess even if the
            // ad has already finished loading.
            sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mHolder != null) {
                        mHolder.showLoadSuccess();
                    }
                }
            }, 10000);
        }
    }

    protected void uploadEvent(String className, String methodName, String paramValue) {
        uploadEvent(className, methodName, paramValue, null);
    }

    protected void uploadEvent(String className, String methodName, String paramData, String requestId) {
        if (reporter != null) {

            // Clicks are reported with paramValue "true" whatever paramData held, and are also
            // sent to the sensors tracker as "adOriginalClick".
            if (!AppCompatCommonUtil.isEmptyString(methodName))
                if (methodName.equals("onAdVideoBarClick") || methodName.equals("onAdClicked")) {
                    reporter.clone().actionId(adSlot.getActionId()).taskId(adSlot.getTaskId())
                            .className(className).methodName(methodName).paramValue("true")
                            .loadSecond(getLoadSecond())
                            .source(adInfo.getSource())
                            .report();
                    // A failure while building or tracking the JSON is swallowed; the reporter
                    // event has already been sent by then.
                    try {
                        JSONObject adClickJson = new JSONObject();
                        adClickJson.put("request_id", reporter.getRequestId());
                        adClickJson.put("ad_platform", reporter.getPlatform());
                        adClickJson.put("ad_id", reporter.getCodeId());
                        adClickJson.put("ad_type", AppCompatCommonUtil.getAdTypeStr(reporter.getType()));
                        adClickJson.put("ad_code", adSlot.getAdCode());
                        adClickJson.put("ad_bidding_ecpm", reporter.getEcpm());
                        adClickJson.put("source", adInfo.getSource());
                        AppCompatSensorsUtil.track("adOriginalClick", adClickJson);
                    } catch (Exception e) {
                    }
                    return;
                } else if (methodName.equals("onAdShow")) {
                    reporter.clone().actionId(adSlot.getActionId()).taskId(adSlot.getTaskId())
                            .className(className).methodName(methodName).requestId(requestId)
                            .loadSecond(getLoadSecond())
                            .source(adInfo.getSource())
                            .report();
                    return;
                }
            // Only the exact spelling "OnAdRequest" is dropped without a report; every other name
            // falls through to the generic report below.
            if (methodName.equals("OnAdRequest")) {
                return;
            }
            // Each report chains its setters on the object returned by reporter.clone(), not on
            // reporter itself.
            reporter.clone().actionId(adSlot.getActionId()).taskId(adSlot.getTaskId())
                    .className(className).methodName(methodName).paramValue(paramData)
                    .loadSecond(getLoadSecond())
                    .source(adInfo.getSource())
                    .report();
        }
    }

    /**
     * Example: begin time 5000 and uptime 12500 give 7500 ms, which becomes 7 seconds after the
     * integer division.
     */
    private int getLoadSecond() {
        long loadMills = 0;
        // A begin time of zero or less means no start was recorded, so 0 is reported.
        if (reporter.getBeginTime() > 0) {
            long nowTime = SystemClock.uptimeMillis();
            loadMills = (int) (nowTime - reporter.getBeginTime()) / 1000;
        }
        return (int) loadMills;
    }

    protected void statisticsAction(String channel, int type) {
        // Only the type is passed on; the channel argument is not used here.
        AppCompatAdUtil.cacheVideoCount(type);
    }

    /**
     * A non-empty platform id wins. Otherwise the first call creates platform + "_" + a random
     * UUID and caches it, so later calls on this loader return that same id even with a different
     * platform.
     */
    protected String getRequestId(String platform, String requestId) {
        if (!TextUtils.isEmpty(requestId)) {
            return requestId;
        } else {
            if (TextUtils.isEmpty(selfRequestId)) {
                selfRequestId = (platform + "_" + UUID.randomUUID().toString());
            }
            return selfRequestId;
        }
    }
}
