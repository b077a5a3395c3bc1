/*
 * Exposes native actions to script in a web page: each @JavascriptInterface method can be called
 * from the page hosted by the AppCompatWebViewModule given to the constructor. Many methods
 * forward to AppCompatEventUtil or AppCompatCommonUtil, or start an activity through the module's
 * Activity. The module is held only weakly, so each call looks up the Activity again and gets null
 * once the module has been collected. Reward video requests run on the UI thread and report back
 * through the module's rewardVideoCloseCallback. openApp and openOuterUrl log an event through
 * uploadReport before launching anything.
 */
package com.tortaren.sdk.appcompat.js;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.activity.AppCompatPageAdActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatX5WebViewActivity;
import com.tortaren.sdk.appcompat.activity.base.AppCompatWebViewModule;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatRunningInfo;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.utils.AppCompatAESEncrypt;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatJsInterface {
    /**
     * 分享之后的回调对象
     */
    public String shareResultCallback;
    /**
     * shareOpt and shareTarget keep the opt and target of the most recent share call; each call
     * overwrites them, along with shareResultCallback.
     */
    public String shareOpt;
    public String shareTarget;
    /**
     * A weak reference does not keep the module or its Activity alive; get() returns null once the
     * module has been collected.
     */
    private WeakReference<AppCompatWebViewModule> webViewModuleWeakReference;


    public AppCompatJsInterface(AppCompatWebViewModule appCompatWebViewModule) {
        webViewModuleWeakReference = new WeakReference<AppCompatWebViewModule>(appCompatWebViewModule);
    }

    /**
     * Returns the module's Activity, or null once the weak reference has been cleared.
     */
    private Activity getWebViewModuleActivity(){
        return webViewModuleWeakReference.get()!=null?webViewModuleWeakReference.get().getWebViewModuleActivity():null;
    }





    /**
     * Page opening is delegated to AppCompatEventUtil with the current Activity; openX5InnerUrl
     * below does the same through its X5 counterpart.
     */
    @JavascriptInterface
    public void openInnerUrl(String url, String title, String opt) {
        AppCompatEventUtil.openInnerUrl(getWebViewModuleActivity(),url, title, opt);

    }
    @JavascriptInterface
    public void openX5InnerUrl(String url, String title, String opt) {
        AppCompatEventUtil.openX5InnerUrl(getWebViewModuleActivity(),url,title,opt);

    }

    @JavascriptInterface
    public void share(String target, String content, String callback, String opt) {
        // The fields are stored before dispatch, so they hold this call's values even when the
        // target matches neither branch and nothing is shared.
        this.shareResultCallback = callback;
        this.shareOpt = opt;
        this.shareTarget = target;

        AppCompatConfigManager.getInstance().getUserId();

        // Only "wechat" and "moment" are handled. The sharing class is looked up by name at
        // runtime; if it is absent, Class.forName throws and the empty catch turns the call into a
        // no-op.
        if ("wechat".equals(shareTarget)) {
            try {
                Class<?> clazz = Class.forName("vip.qfq.component.wx.QfqShareWx");
                Constructor<?>[] constructor = clazz.getDeclaredConstructors();
                //设置Accessible属性为true
                AccessibleObject.setAccessible(constructor, true);
                for (Constructor<?> c : constructor) {
                    //判断是否有权限
                    if (c.isAccessible()) {
                        Object object = c.newInstance();
                        // shareWeixin receives the Activity, the int 100 for this target, and the
                        // content supplied by the page.
                        clazz.getDeclaredMethod("shareWeixin", Context.class, int.class, String.class).invoke(object, getWebViewModuleActivity(), 100, content);
                    }
                }
            } catch (Exception e) {
            }

        } else if ("moment".equals(shareTarget)) {
            try {
                Class<?> clazz = Class.forName("vip.qfq.component.wx.QfqShareWx");
                Constructor<?>[] constructor = clazz.getDeclaredConstructors();
                //设置Accessible属性为true
                AccessibleObject.setAccessible(constructor, true);
                for (Constructor<?> c : constructor) {
                    //判断是否有权限
                    if (c.isAccessible()) {
                        Object object = c.newInstance();
                        // This is the same call as the wechat branch, except that the int argument
                        // is 200.
                        clazz.getDeclaredMethod("shareWeixin", Context.class, int.class, String.class).invoke(object, getWebViewModuleActivity(), 200, content);
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * getToken and sign pass AppCompatEventUtil's results straight back to the page script.
     */
    @JavascriptInterface
    public String getToken() {
        return AppCompatEventUtil.getToken();
    }

    @JavascriptInterface
    public String sign(String param) {
        return AppCompatEventUtil.sign(param);
    }

    @JavascriptInterface
    public void openPopAdWindow(String json) {
        // Opening a pop-up ad window needs the Activity, while popAdWindowFinish below forwards
        // only the JSON.
        AppCompatEventUtil.openPopAdWindow(getWebViewModuleActivity(),json);
    }

    @JavascriptInterface
    public void popAdWindowFinish(String json) {
        AppCompatEventUtil.popAdWindowFinish(json);
    }

    @JavascriptInterface
    public void synchronizeCoin(final int coin) {
        // The coin value is written into the cached user extension only when both the user info
        // and its ext object exist; otherwise the page's value is dropped.
        if(AppCompatConfigManager.getInstance().getUserInfo()!=null&&AppCompatConfigManager.getInstance().getUserInfo().getExt()!=null){
            AppCompatConfigManager.getInstance().getUserInfo().getExt().setCoin(coin);
        }
    }

    @JavascriptInterface
    public void synchronizeCash(final double cash) {
        // This uses the same guard as synchronizeCoin but writes the bonus cash field.
        if(AppCompatConfigManager.getInstance().getUserInfo()!=null&&AppCompatConfigManager.getInstance().getUserInfo().getExt()!=null){
            AppCompatConfigManager.getInstance().getUserInfo().getExt().setBonusCash(cash);
        }
    }

    @JavascriptInterface
    public void showRewardVideo(final String codeId, final String opt) {
        // Bridge calls arrive off the main thread, so the ad work is posted to the UI thread of
        // the module's Activity.
        getWebViewModuleActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRewardAd(codeId,opt);
            }
        });
    }

    private void showRewardAd(String codeId, String optString){
        // actionId and taskId stay empty when opt is empty or not valid JSON; a parse error is
        // only logged. Example: an opt of {"actionId":"a1"} gives actionId "a1" and an empty
        // taskId, because optString returns "" for a missing key.
        String actionId = "", taskId = "";
        if (!AppCompatCommonUtil.isEmptyString(optString)) {
            try {
                JSONObject jsonObject = new JSONObject(optString);
                actionId = jsonObject.optString("actionId");
                taskId = jsonObject.optString("taskId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The slot requests a 1080 by 1920 view and carries the current user id plus the ids
        // parsed above.
        AppCompatAdSlot adSlot = new AppCompatAdSlot.Builder()
                .adCode(codeId)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatConfigManager.getInstance().getUserId())
                .actionId(actionId)
                .taskId(taskId)
                .build();
        // When no ad is ready, the page is told at once through rewardVideoCloseCallback, which is
        // the same callback a verified reward triggers. The page therefore sees one signal for
        // both outcomes.
        if (!AppCompatCommonUtil.isAdReady()) {
            if (webViewModuleWeakReference != null) {
                webViewModuleWeakReference.get().rewardVideoCloseCallback();
            }
        } else {
            AppCompatVideoAdLoader appCompatVideoAdLoader = AppCompatAdSdk.getAdManager().createVideoAdLoader(adSlot,getWebViewModuleActivity());
            // A null loader ends the request without any callback to the page.
            if(appCompatVideoAdLoader == null){
                return;
            }
            // Of the listener's callbacks, only onRewardVerify reaches the page; errors, closes,
            // skips and download events do nothing here.
            appCompatVideoAdLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
                @Override
                public void onError(int code, String message, String channel, String backupChannel) {

                }

                @Override
                public void onAdShow(String ecpm) {

                }

                @Override
                public void onAdVideoBarClick() {

                }

                @Override
                public void onAdClose(String adCodeId) {

                }

                @Override
                public void onSkippedVideo() {

                }

                @Override
                public void onRewardVerify() {
                    if (webViewModuleWeakReference != null) {
                        webViewModuleWeakReference.get().rewardVideoCloseCallback();
                    }

                }

                @Override
                public void onDownloadFailed(int code, String message) {

                }

                @Override
                public void onDownloadFinished() {

                }

                @Override
                public void onInstalled() {

                }
            });
        }

    }


    /**
     * 判断某APP是否处于运行状态
     * @param appPkg app的包名
     * @param opt 附加参数
     * @param timeInSec 时间范围
     * @param callback H5的回调方法
     */
    @JavascriptInterface
    public void checkIfAppHasRunning(String appPkg, String opt, int timeInSec, String callback) {
        // The package name, the time window, opt and the callback name are packed into one
        // AppCompatRunningInfo; the timestamp field holds timeInSec unchanged.
        AppCompatRunningInfo info = new AppCompatRunningInfo();
        info.pkgName = appPkg;
        info.timestamp = timeInSec;
        info.opt = opt;
        info.callback = callback;

        // Only AppCompatWebViewActivity performs the check. On any other Activity the request is
        // dropped, and nothing here invokes the page callback.
        if (getWebViewModuleActivity() instanceof AppCompatWebViewActivity){
            ((AppCompatWebViewActivity)getWebViewModuleActivity()).checkIsAppRunning(info);
        } else if (getWebViewModuleActivity() instanceof AppCompatX5WebViewActivity){
            // X5 页面不做运行状态检测
        }
    }

    @JavascriptInterface
    public boolean hasCheckAppStatePermission() {
        // Whether the app holds usage-stats access is answered by AppOpsManager for
        // OPSTR_GET_USAGE_STATS against the app's own uid and package. Without an Activity the
        // result is false.
        Context context = getWebViewModuleActivity();
        if (context == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    info.uid, info.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // This is reached only when looking up the app's own package fails; in that case the
        // access is reported as granted.
        return true;
    }

    @JavascriptInterface
    public String getAppName() {
        try {
            // The label comes from the app's own ApplicationInfo. Any exception, including one
            // from a null Activity, is logged, and null is returned to the page.
            PackageManager pm = getWebViewModuleActivity().getPackageManager();
            return pm.getApplicationLabel(pm.getPackageInfo(getWebViewModuleActivity().getPackageName(),0).applicationInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @JavascriptInterface
    public boolean hasInstall(String target, String opt) {
        return AppCompatEventUtil.hasInstall(getWebViewModuleActivity(),target,opt);
    }

    @JavascriptInterface
    public void openWechatMicrApp(String appId, String optData) {

        // Launching a mini program is delegated to the SDK's user manager and skipped when no user
        // manager is available.
        if (AppCompatAdSdk.getUserManager()!=null) {
            AppCompatAdSdk.getUserManager().wxLaunchAppletCallback(appId, optData);
        }
    }

    @JavascriptInterface
    public void exit() {
        // Closing the hosting Activity ends the page; nothing happens once the module is gone.
        if (getWebViewModuleActivity()!=null) {
            getWebViewModuleActivity().finish();
        }
    }

    @JavascriptInterface
    public void openPageAd(String json) {
        try {
            // The "code" value from the JSON is passed to AppCompatPageAdActivity under the extra
            // key "codeId". Invalid JSON is logged, and no activity starts.
            JSONObject jsonObject = new JSONObject(json);
            String codeId = jsonObject.optString("code");

            Intent intent = new Intent();
            intent.putExtra("codeId", codeId);

            intent.setClass(getWebViewModuleActivity(), AppCompatPageAdActivity.class);
            getWebViewModuleActivity().startActivity(intent);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getMemberId() {
        return AppCompatEventUtil.getMemberId();
    }

    /**
     * This method is not exposed to script; openApp and openOuterUrl call it to report an event
     * built from the actionId, taskId and code keys in actionData. returnValue maps to "1" when
     * positive, "0" when zero and "" when negative, so their -1 reports an empty return value.
     * Invalid JSON and any failure while reporting are only logged.
     */
    public void uploadReport(String actionData, String methodName, String paramValue, int returnValue) {
        try {
            JSONObject object = new JSONObject(actionData);
            AppCompatEventReporter.create()
                    .actionId(object.optString("actionId") == null ? "" : object.optString("actionId"))
                    .taskId(object.optString("taskId") == null ? "" : object.optString("taskId"))
                    .code(object.optString("code") == null ? "" : object.optString("code"))
                    .className("QFQ2019")
                    .methodName(methodName)
                    .paramValue(paramValue)
                    .returnValue(returnValue >= 0 ? (returnValue > 0 ? "1" : "0") : "")
                    .report();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void gameAdWindowFinish(String json) {
        // The key is "notification_popwindow_finish" followed by the MD5 of the raw JSON string.
        // Only a listener registered under the MD5 of the identical string receives "close".
        AppCompatNotifyMessageManager.getInstance().sendNotifyMessage("notification_popwindow_finish" + AppCompatMD5Util.md5(json), "close");
    }

    @JavascriptInterface
    public void launchPluginType(String json) {
        AppCompatEventUtil.launchPluginType(getWebViewModuleActivity(),json);
    }


    @JavascriptInterface
    public void downloadApp(String downloadUrl, String appName, String packageName, String json) {
        AppCompatEventUtil.downloadApp(getWebViewModuleActivity(),downloadUrl, appName, packageName, json);

    }


    @JavascriptInterface
    public void openApp(String target, String jsonData) {
        uploadReport(jsonData, "openApp", target, -1);
        // A target containing "://" is treated as a URI and opened with ACTION_VIEW. Anything else
        // is taken as a package name and started through its launch intent, which is null, and so
        // skipped, when the package is not installed or has no launcher entry.
        if (target.contains("://")) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(target));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            getWebViewModuleActivity().startActivity(intent);
        } else {
            Intent intent = getWebViewModuleActivity().getPackageManager().getLaunchIntentForPackage(target);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getWebViewModuleActivity().startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void writeData(String code, String data) {
        // writeData, readData and removeData form a store keyed by code, with all three delegating
        // to AppCompatCommonUtil.
        AppCompatCommonUtil.writeData(code,data);
    }

    @JavascriptInterface
    public String readData(String code) {
        return AppCompatCommonUtil.readData(code);
    }

    @JavascriptInterface
    public void removeData(String code) {
        AppCompatCommonUtil.removeData(code);
    }


    @JavascriptInterface
    public void copyText(String text){
        // On API 11 and later, an unlabeled plain-text clip goes to
        // android.content.ClipboardManager; older versions use the text-only
        // android.text.ClipboardManager. The toast appears after either path.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            ClipboardManager cm = (ClipboardManager)getWebViewModuleActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(clipData);
        }else{
            android.text.ClipboardManager cm = (android.text.ClipboardManager)getWebViewModuleActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        }
        AppCompatToastUtil.show(getWebViewModuleActivity(),"复制成功，快去分享吧");

    }

    @JavascriptInterface
    public void openOuterUrl(String target, String jsonData) {
        uploadReport(jsonData, "openOuterUrl", target, -1);
        // Unlike openApp, no task flags are set, because the intent is started from the module's
        // Activity.
        Intent intent = new Intent();
        intent.setData(Uri.parse(target));//Url 就是你要打开的网址
        intent.setAction(Intent.ACTION_VIEW);
        getWebViewModuleActivity().startActivity(intent); //启动浏览器
    }


    @JavascriptInterface
    public int getVideoCountWithType(int type) {
        // The count for the given video type comes straight from AppCompatAdUtil.
        return AppCompatAdUtil.getVideoCount(type);
    }

    @JavascriptInterface
    public String formatParams(String json) {
        // The page's JSON string is returned in the form produced by AppCompatAESEncrypt.encrypt.
        return AppCompatAESEncrypt.encrypt(json);
    }


}
