/*
 * Static entry points that open web screens, pop-up dialogs and plugin downloads, and that read
 * shared settings. The web openers parse a json page config into an AppCompatWebViewConfig through
 * getWebViewConfig, turn it back into json with toPageConfig and pass it with the url in an
 * Intent. The dialog openers parse json into a model, put it in the extra ext_popwindow_model and
 * start the matching activity. Several entry points take an optional json report string, which
 * uploadReport sends as an AppCompatEventReporter event before the action runs. The token, user
 * info and ad config are read from the AppCompatConfigManager singleton on each call, so nothing
 * is cached here.
 */
package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.activity.AppCompatExtWebActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatPopAdWindowActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatPopRedWindowActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.activity.AppCompatX5WebViewActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPackPop2Activity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPackPopActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatTakePopActivity;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.AppCompatWebViewConfig;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatDownloadModel;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPackPopModel;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPopWindowModel;
import com.tortaren.sdk.appcompat.service.AppCompatDownloadApkService;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and works only through its arguments,
 * AppCompatConfigManager, MMKV or the Activity passed in.
 */
public class AppCompatEventUtil {

    /**
     * Opens the regular web screen. Like the X5 opener and the one where the caller picks the
     * class, it starts nothing when pageConfig is not valid json, because getWebViewConfig then
     * returns null.
     */
    public static void openInnerUrl(Activity activity, String url, String pageConfig, String report) {

        openWebModule(url, pageConfig, report, activity, AppCompatWebViewActivity.class);
    }

    /**
     * The chosen class must read the same two extras, ext_webView_pageconfig and
     * ext_webView_from_url, or it will show nothing useful.
     */
    public static void openQfqWebView(Activity activity, Class<?> cls, String url, String pageConfig, String report) {
        openWebModule(url, pageConfig, report, activity, cls);
    }

    public static void openX5InnerUrl(Activity activity, String url, String pageConfig, String report) {
        openWebModule(url, pageConfig, report, activity, AppCompatX5WebViewActivity.class);
    }

    /**
     * The activity argument is ignored here and in readData and removeData; storage goes through
     * AppCompatCommonUtil by key alone.
     */
    public static void writeData(Activity activity, String key, String value) {
        AppCompatCommonUtil.writeData(key, value);
    }

    public static String readData(Activity activity, String key) {
        return AppCompatCommonUtil.readData(key);
    }

    public static void removeData(Activity activity, String key) {
        AppCompatCommonUtil.removeData(key);
    }

    public static String getToken() {
        return AppCompatConfigManager.getInstance().getToken();
    }

    /**
     * Hashes params with AppCompatMD5Util.netParamMD5; this method adds no key or other value of
     * its own.
     */
    public static String sign(String params) {
        return AppCompatMD5Util.netParamMD5(params);
    }

    /**
     * Unlike openDialogWithType with type 0, fromUrl is left unset on the model. Malformed json
     * only prints a stack trace and opens nothing.
     */
    public static void openPopAdWindow(Activity activity, String data) {
        try {
            JSONObject mainObject = new JSONObject(data);
            AppCompatPopWindowModel model = new AppCompatPopWindowModel();
            model.jsonToObject(mainObject);
            Intent intent = new Intent();
            intent.putExtra("ext_popwindow_model", model);
            intent.setClass(activity, AppCompatPopAdWindowActivity.class);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void popAdWindowFinish(String popUpId) {
        // The channel name is the fixed prefix plus the md5 of popUpId, so only a pop-up listening
        // under the same id's hash reacts; closeDialog sends the identical message.
        AppCompatNotifyMessageManager.getInstance().sendNotifyMessage(
                "notification_popwindow_finish" + AppCompatMD5Util.md5(popUpId), "close");
    }

    public static String getMemberId() {
        // Checks both the user info and its model before reading the id, and returns null when
        // either is missing.
        return AppCompatConfigManager.getInstance().getUserInfo() != null && AppCompatConfigManager.getInstance().getUserInfo().getModel() != null
                ? AppCompatConfigManager.getInstance().getUserInfo().getModel().getId() : null;
    }

    public static void openWechatMicrApp(String appId, String path) {
        // Does nothing when no user manager is registered with AppCompatAdSdk; the launch itself
        // is handed to its wxLaunchAppletCallback.
        if (AppCompatAdSdk.getUserManager() != null) {
            AppCompatAdSdk.getUserManager().wxLaunchAppletCallback(appId, path);
        }
    }

    private static void openWebModule(String fromUrl, String config, String report, Activity from, Class<?> to) {

        // The report is uploaded before the config is parsed, so an event goes out even when the
        // screen then fails to open; -1 leaves the return value empty.
        uploadReport(report, "openInnerUrl", fromUrl, -1);

        AppCompatWebViewConfig webViewConfig = getWebViewConfig(fromUrl, config);

        // A null config means the page config json could not be parsed; in that case no screen
        // opens.
        if (webViewConfig != null) {
            Intent intent = new Intent();
            intent.putExtra("ext_webView_pageconfig", toPageConfig(webViewConfig));
            intent.putExtra("ext_webView_from_url", fromUrl);

            intent.setClass(from, to);

            from.startActivity(intent);
        }
    }

    /**
     * Sets the url first, then copies only the keys that config contains, so missing keys keep the
     * builder's defaults. For example {"title":"Home","hasBack":true} sets the url, title and
     * hasBack and leaves the other fields at their defaults. Malformed json returns null.
     */
    private static AppCompatWebViewConfig getWebViewConfig(String url, String config) {
        try {
            AppCompatWebViewConfig.Builder builder = new AppCompatWebViewConfig.Builder();
            JSONObject pageConfig = new JSONObject(config);
            builder.url(url);

            if (pageConfig.has("title")) {
                // 标题
                builder.title(pageConfig.optString("title"));
            }

            if (pageConfig.has("orientation")) {
                // 屏幕方向
                builder.orientation(pageConfig.optInt("orientation"));
            }

            if (pageConfig.has("hasRefresh")) {
                // 是否有刷新按钮
                builder.hasRefresh(pageConfig.optBoolean("hasRefresh"));
            }

            if (pageConfig.has("hasBack")) {
                // 是否有返回按钮
                builder.hasBack(pageConfig.optBoolean("hasBack"));
            }

            if (pageConfig.has("hasClose")) {
                // 是否有关闭按钮
                builder.hasClose(pageConfig.optBoolean("hasClose"));
            }

            if (pageConfig.has("hasInterceptBackBtn")) {
                // 返回按钮是否拦截 h5 返回事件
                builder.hasInterceptBackBtn(pageConfig.optBoolean("hasInterceptBackBtn"));
            }

            if (pageConfig.has("toolbarStatus")) {
                builder.toolbarStatus(pageConfig.optInt("toolbarStatus"));
            }

            if (pageConfig.has("statusBarColor")) {
                builder.statusBarColor(pageConfig.optString("statusBarColor"));
            }

            return builder.build();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The page settings as the web screens read them from "ext_webView_pageconfig" (an
     * AppCompatPageConfig json): a toolbar when toolbarStatus is set, colored like the status bar.
     */
    public static String toPageConfig(AppCompatWebViewConfig config) {
        // Written in the nested layout the web screens read: a statusbar object, an optional
        // toolbar object and a buttonInfo object.
        try {
            JSONObject page = new JSONObject();
            page.put("statusbar", new JSONObject().put("statusbarColor", config.getStatusBarColor()));
            // A toolbarStatus of 0 leaves the toolbar object out entirely. The preset game configs
            // use 1, so they get a toolbar with an empty title and the status bar color as its
            // background.
            if (config.getToolbarStatus() != 0) {
                page.put("toolbar", new JSONObject().put("toolbarStatus", config.getToolbarStatus())
                        .put("title", config.getTitle()).put("toolbarBgColor", config.getStatusBarColor()));
            }
            // The four button flags are always written, even when the source json lacked them, so
            // those flags carry the builder's default values.
            page.put("buttonInfo", new JSONObject().put("hasBack", config.isHasBack()).put("hasClose", config.isHasClose())
                    .put("hasRefresh", config.isHasRefresh()).put("hasInterceptBackBtn", config.isHasInterceptBackBtn()));
            return page.toString();
        } catch (JSONException e) {
            // Returns null on a JSONException; callers still put that null into the intent extra.
            return null;
        }
    }

    /**
     * Maps the ids 1001, 1002 and 1003 to a fixed page url and a preset config; the three presets
     * differ only in status bar color. Any other id yields null.
     */
    private static AppCompatWebViewConfig createWebConfig(String gameId) {
        AppCompatWebViewConfig webViewConfig = null;
        if (!AppCompatCommonUtil.isEmptyString(gameId)) {
            if (gameId.equals("1001")) {
                webViewConfig = getWebViewConfig("https://games.example/page/game/turntable", "{\"title\":\"\",\"orientation\":1,\"hasRefresh\":false,\"hasBack\":true,\"hasClose\":false,\"hasInterceptBackBtn\":false,\"toolbarStatus\":1,\"statusBarColor\":\"#f1402c\"}");
            } else if (gameId.equals("1002")) {
                webViewConfig = getWebViewConfig("https://games.example/page/game/scratchcard", "{\"title\":\"\",\"orientation\":1,\"hasRefresh\":false,\"hasBack\":true,\"hasClose\":false,\"hasInterceptBackBtn\":false,\"toolbarStatus\":1,\"statusBarColor\":\"#fa8b25\"}");
            } else if (gameId.equals("1003")) {
                webViewConfig = getWebViewConfig("https://games.example/page/game/idiom", "{\"title\":\"\",\"orientation\":1,\"hasRefresh\":false,\"hasBack\":true,\"hasClose\":false,\"hasInterceptBackBtn\":false,\"toolbarStatus\":1,\"statusBarColor\":\"#4e01d3\"}");
            }
        }
        return webViewConfig;
    }

    /**
     * Unlike openInnerUrl, this sends no report and takes the url from the preset config. An
     * unknown id opens nothing.
     */
    public static void openInnerGameModule(Activity activity, String id) {
        AppCompatWebViewConfig webViewConfig = createWebConfig(id);

        if (webViewConfig != null) {
            Intent intent = new Intent();
            intent.putExtra("ext_webView_pageconfig", toPageConfig(webViewConfig));
            intent.putExtra("ext_webView_from_url", webViewConfig.getUrl());
            intent.setClass(activity, AppCompatWebViewActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns at once for an empty report. Otherwise it reads actionId, taskId and code from the
     * json and tags the event with a fixed class name and the calling method's name. A result of
     * -1 maps to an empty value, a positive result to 1 and zero to 0, so hasInstall finding the
     * package reports 1.
     */
    private static void uploadReport(String report, String method, String key, int result) {
        if (AppCompatCommonUtil.isEmptyString(report)) {
            return;
        }

        try {
            JSONObject mainObject = new JSONObject(report);

            // Failures here, including those thrown by report(), are caught and only printed, so
            // reporting never stops the caller's action.
            AppCompatEventReporter
                    .create()
                    .actionId(mainObject.optString("actionId") == null ? "" : mainObject.optString("actionId"))
                    .taskId(mainObject.optString("taskId") == null ? "" : mainObject.optString("taskId"))
                    .code(mainObject.optString("code") == null ? "" : mainObject.optString("code"))
                    .className("QFQ2019")
                    .methodName(method)
                    .paramValue(key)
                    .returnValue(result < 0 ? "" : result > 0 ? "1" : "0")
                    .report();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only when data has a download object; without one the json is parsed and nothing
     * happens. Parse errors are swallowed without a trace.
     */
    public static void launchPluginType(Activity activity, String data) {

        try {

            JSONObject mainObject = new JSONObject(data);
            int type = mainObject.optInt("type");

            //下载
            if (mainObject.has("download")) {

                JSONObject down = (JSONObject) mainObject.opt("download");

                String qtDownloadPkgUrl = down.optString("pkgUrl");
                String qtDownloadFileName = down.optString("pkgName");
                String callBack = down.optString("callBack");
                String versionName = down.optString("versionName");

                // The optional opt object becomes the report string, so its actionId, taskId and
                // code drive the downloadApp event when a download starts.
                JSONObject opt = mainObject.optJSONObject("opt");

                // The payload carries the type, the calling app's package name and app name, and
                // the current token (empty when unset), for whatever reads the clipboard.
                JSONObject objData = new JSONObject();
                objData.put("type", type);
                objData.put("beginPkg", activity.getPackageName());
                objData.put("beginName", AppCompatCommonUtil.getAppName(activity));
                objData.put("_token", AppCompatStringUtil.isStringEmpty(AppCompatConfigManager.getInstance().getToken()) ? "" : AppCompatConfigManager.getInstance().getToken());

                // Type 0 copies the base payload. Type 1 copies only when a pay object is present,
                // with its four fields added under pay. Any other type copies nothing but still
                // reaches the download or open step.
                if (type == 0) {
                    AppCompatCommonUtil.copyInClipboard(activity, objData.toString());

                } else if (type == 1) {

                    if (mainObject.has("pay")) {
                        //支付参数
                        JSONObject pay = (JSONObject) mainObject.opt("pay");
                        String appId = pay.optString("_appid");
                        String productId = pay.optString("productId");
                        String productName = pay.optString("productName");
                        String money = pay.optString("money");

                        JSONObject payData = new JSONObject();
                        payData.put("appId", appId);
                        payData.put("productId", productId);
                        payData.put("productName", productName);
                        payData.put("money", money);

                        objData.put("pay", payData);

                        AppCompatCommonUtil.copyInClipboard(activity, objData.toString());

                    }
                }

                //下载或者打开QT阅读器
                pluginDownloadOrOpen(activity, "com.example.plugin", versionName, qtDownloadPkgUrl, qtDownloadFileName, callBack, opt == null ? "" : opt.toString());
            }

        } catch (JSONException e) {
        }
    }


    /**
     * 下载阅读器或打开阅读器
     *
     * @param activity      当前Activity
     * @param pkg           阅读器包名
     * @param pkgVersion    需要的版本号
     * @param pkgUrl        下载地址
     * @param apkName       安装包名称
     * @param callBack      回调
     * @param report 上报参数
     */
    private static void pluginDownloadOrOpen(Activity activity, String pkg, String pkgVersion, String pkgUrl, String apkName, String callBack, String report) {
        //下载或者打开
        // Compared part by part, so 2.0 is newer than 1.10; a missing part counts as 0.
        String[] requiredParts = pkgVersion.split("\\.");
        // The two version strings are split on dots, so each part is compared as a number rather
        // than as text.
        String[] installedParts = AppCompatPackageUtil.getExAppVersionName(activity, pkg).split("\\.");
        int requiredPart = 0;
        int installedPart = 0;
        try {
            // The loop stops at the first part that differs. For example, required 2.0 against
            // installed 1.10 compares 2 with 1, exits with 2 > 1, and leads to a download. Missing
            // trailing parts count as 0, so 1.0 equals 1. A non-numeric part ends parsing, and the
            // last values assigned decide.
            for (int i = 0; requiredPart == installedPart && i < Math.max(requiredParts.length, installedParts.length); i++) {
                requiredPart = i < requiredParts.length ? Integer.parseInt(requiredParts[i]) : 0;
                installedPart = i < installedParts.length ? Integer.parseInt(installedParts[i]) : 0;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Opens the plugin's MainActivity by explicit component only when the plugin is installed
        // and not older than required; equal versions count as current. Otherwise the apk is
        // downloaded without an icon.
        if (hasInstall(activity, pkg, "") && requiredPart <= installedPart) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".activity.MainActivity"));
            intent.setData(Uri.parse(pkg + ".activity.MainActivity"));
            activity.startActivity(intent);
        } else {
            downloadApp(activity, pkgUrl, apkName, null, report);
        }
    }


    //downloadApp
    public static void downloadApp(Activity activity, String url, String fileName, String iconUrl, String report) {

        // Reports before starting the download. The model carries only the url, file name and icon
        // url, and the toast confirms that the download started, not that it finished.
        uploadReport(report, "downloadApp", url, -1);

        AppCompatDownloadApkService.intentDownload(activity, new AppCompatDownloadModel(url, fileName, iconUrl, null, 0));

        //提示
        AppCompatToastUtil.show(activity, "已开始下载");

    }

    //hasInstall
    public static boolean hasInstall(Activity activity, String packageName, String report) {
        // Any lookup failure, including a package that is not found, leaves packageInfo null and
        // counts as not installed.
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int result = packageInfo != null ? 1 : 0;
        // The result is reported as 1 or 0 before it is returned as a boolean.
        uploadReport(report, "hasInstall", packageName, result);
        return result != 0;
    }


    /**
     * Type 0 opens the in-app web screen and type 1 the external web activity. Both pass the raw
     * pageConfig string on unparsed, and only when it is non-empty. Any other type does nothing,
     * and no report is sent.
     */
    public static void openWebModuleWithType(int type, String url, String pageConfig, Activity activity) {

        //内置
        if (type == 0) {
            Intent intent = new Intent();
            intent.putExtra("ext_webView_from_url", url);

            if (!AppCompatCommonUtil.isEmptyString(pageConfig)) {
                intent.putExtra("ext_webView_pageconfig", pageConfig);
            }

            intent.setClass(activity, AppCompatWebViewActivity.class);
            activity.startActivity(intent);
        }

        //外置
        else if (type == 1) {
            Intent intent = new Intent();
            intent.putExtra("ext_webView_from_url", url);

            if (!AppCompatCommonUtil.isEmptyString(pageConfig)) {
                intent.putExtra("ext_webView_pageconfig", pageConfig);
            }

            intent.setClass(activity, AppCompatExtWebActivity.class);
            activity.startActivity(intent);
        }
    }


    /**
     * Each type parses data into a model, sets fromUrl and starts its own activity: 0
     * AppCompatPopAdWindowActivity, 1 AppCompatPopRedWindowActivity, 2 AppCompatPackPopActivity, 3
     * AppCompatPackPop2Activity, and 4 or 5 AppCompatTakePopActivity. Other types, and malformed
     * json, open nothing.
     */
    public static void openDialogWithType(int type, String fromUrl, Activity activity, String data) {

        if (type == 0) {
            try {
                JSONObject mainObject = new JSONObject(data);
                AppCompatPopWindowModel model = new AppCompatPopWindowModel();
                model.jsonToObject(mainObject);

                model.fromUrl = fromUrl;

                Intent intent = new Intent();
                intent.putExtra("ext_popwindow_model", model);
                intent.setClass(activity, AppCompatPopAdWindowActivity.class);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if (type == 1) {
            try {
                JSONObject mainObject = new JSONObject(data);
                AppCompatPopWindowModel model = new AppCompatPopWindowModel();
                model.jsonToObject(mainObject);

                model.fromUrl = fromUrl;

                Intent intent = new Intent();
                intent.putExtra("ext_popwindow_model", model);
                intent.setClass(activity, AppCompatPopRedWindowActivity.class);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if (type == 2) {
            try {
                JSONObject mainObject = new JSONObject(data);
                // Types 2 to 5 use AppCompatPackPopModel rather than AppCompatPopWindowModel, yet
                // put it under the same extra key, so each target activity must expect its own
                // model class there.
                AppCompatPackPopModel model = new AppCompatPackPopModel();
                model.jsonToObject(mainObject);

                model.fromUrl = fromUrl;

                Intent intent = new Intent();
                intent.putExtra("ext_popwindow_model", model);
                intent.setClass(activity, AppCompatPackPopActivity.class);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if (type == 3) {

            try {
                JSONObject mainObject = new JSONObject(data);
                AppCompatPackPopModel model = new AppCompatPackPopModel();
                model.jsonToObject(mainObject);

                model.fromUrl = fromUrl;

                Intent intent = new Intent();
                intent.putExtra("ext_popwindow_model", model);
                intent.setClass(activity, AppCompatPackPop2Activity.class);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        else if (type == 4 || type == 5) {

            try {
                JSONObject mainObject = new JSONObject(data);
                AppCompatPackPopModel model = new AppCompatPackPopModel();
                model.jsonToObject(mainObject);

                model.fromUrl = fromUrl;

                Intent intent = new Intent();
                intent.putExtra("ext_popwindow_model", model);
                intent.setClass(activity, AppCompatTakePopActivity.class);
                activity.startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    public static void closeDialog(String popUpId) {
        // Sends the same close message as popAdWindowFinish; the pop-up whose id hashes to this
        // channel finishes itself.
        AppCompatNotifyMessageManager.getInstance().sendNotifyMessage(
                "notification_popwindow_finish" + AppCompatMD5Util.md5(popUpId), "close");
    }

    /**
     * True once the current time passes the end time stored under FREEZE_EX_AD_EXPIRED. With no
     * stored value, the default of 0 makes it true.
     */
    private static boolean isExpired() {
        // 结束时间
        long lastTime = MMKV.defaultMMKV().decodeLong("FREEZE_EX_AD_EXPIRED", 0);
        return System.currentTimeMillis() > lastTime;
    }

    public static boolean isAdPopConfirm() {
        // True only when an ad config is loaded and its adPopConfirm equals 1; a missing config
        // gives false.
        return AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getAdPopConfirm() == 1;
    }

    public static String getPromotionPlatform() {
        // Returns null until an ad config has been loaded; getBackupField below behaves the same
        // way.
        if (AppCompatConfigManager.getInstance().getAdConfig() != null) {
            return AppCompatConfigManager.getInstance().getAdConfig().getPlatform_str();
        }
        return null;
    }

    public static String getBackupField() {
        // Reads the config once into a local, so the null check and the read use the same object.
        AppCompatAdConfig.AdConfigModel model = AppCompatConfigManager.getInstance().getAdConfig();
        if (model != null) {
            return model.getBackupField();
        }
        return null;
    }
}
