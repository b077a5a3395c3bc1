/*
 * Exposes native operations to JavaScript running in a hosting web view: page refresh and loading
 * indicators, toasts, opening web modules, dialogs and popup pages, showing reward-video,
 * full-screen and interaction ads, reinstall prompts, analytics tracking and config lookups. The
 * host module is held only through a weak reference set in the constructor, and each call looks up
 * its activity or fragment through that reference when it runs. Video and full-screen ad outcomes
 * go back to the host module through onVideoAdClose or onVideoAdError. A failed reward-video load
 * is retried once through a backup loader before an error is reported. Methods marked for
 * JavaScript are called on the web view's bridge thread, so UI work is posted to the view or to
 * the activity's UI thread.
 */
package com.tortaren.sdk.appcompat.js;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.activity.base.AppCompatWebViewModule;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatCsjAdDialogActivity;
import com.tortaren.sdk.appcompat.activity.pop.AppCompatPopActivity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.inner.fragment.AppCompatWebViewFragment;
import com.tortaren.sdk.appcompat.listener.IAppCompatReinstallListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPopWindowModel;
import com.tortaren.sdk.appcompat.outer.notchtools.NotchTools;
import com.tortaren.sdk.appcompat.utils.AppCompatAESEncrypt;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatEventUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatToastUtil;
import com.tortaren.sdk.appcompat.view.loading.AppCompatBaseProgress;
import com.tortaren.sdk.appcompat.view.loading.AppCompatLoadingProgress;
import com.tortaren.sdk.appcompat.view.loading.AppCompatStatusProgress;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 调用的 JS 接口，主要用于广告、上报
 */
public class AppCompatJsInterface2 {

    /**
     * Host module; weak so this bridge does not by itself keep the module alive, and get() returns
     * null once the module has been collected.
     */
    private WeakReference<AppCompatWebViewModule> webViewModuleWeakReference;
    /**
     * Stays null until setWebViewFragmentModuleWeakReference is called, and only stopPullToRefresh
     * reads it.
     */
    private WeakReference<AppCompatWebViewFragment> webViewFragmentModuleWeakReference;

    /**
     * Wraps the given module at once; the fragment reference is not set here and must be supplied
     * separately.
     */
    public AppCompatJsInterface2(AppCompatWebViewModule webViewModule) {
        webViewModuleWeakReference = new WeakReference<AppCompatWebViewModule>(webViewModule);
    }

    /**
     * Null when the host module has been collected; otherwise the activity the module reports.
     */
    private Activity getWebViewModuleActivity() {
        return webViewModuleWeakReference.get() != null ? webViewModuleWeakReference.get().getWebViewModuleActivity() : null;
    }

    /**
     * Replaces any earlier fragment reference with a new weak one.
     */
    public void setWebViewFragmentModuleWeakReference(AppCompatWebViewFragment appCompatWebViewFragment) {
        webViewFragmentModuleWeakReference = new WeakReference<>(appCompatWebViewFragment);
    }

    /**
     * Yields the host module itself when it is a fragment, and null otherwise; it reads the module
     * reference, not the field filled by setWebViewFragmentModuleWeakReference.
     */
    private AppCompatWebViewFragment getWebViewModuleFragment() {
        return webViewModuleWeakReference != null && webViewModuleWeakReference.get() instanceof AppCompatWebViewFragment ? (AppCompatWebViewFragment) webViewModuleWeakReference.get() : null;
    }

    /**
     * Parses actionData as JSON and reports the call with its actionId, taskId and code (empty
     * when absent) under the class name QFQ2019. returnValue maps to a string: negative gives
     * empty, 0 gives "0", any positive value gives "1", so reinstallApk passing -1 sends an empty
     * return value. Malformed JSON is only logged and nothing is reported.
     */
    public void uploadReport(String actionData, String methodName, String paramValue, int returnValue) {
        try {
            JSONObject actionJson = new JSONObject(actionData);
            AppCompatEventReporter.create().actionId(actionJson.optString("actionId") == null ? "" : actionJson.optString("actionId")).taskId(actionJson.optString("taskId") == null ? "" : actionJson.optString("taskId")).code(actionJson.optString("code") == null ? "" : actionJson.optString("code")).className("QFQ2019").methodName(methodName).paramValue(paramValue).returnValue(returnValue >= 0 ? returnValue > 0 ? "1" : "0" : "").report();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新，status 为 true 时不处理
     */
    @JavascriptInterface
    public void pullToRefreshNative(boolean status) {
        // Only false triggers a reload; true returns without touching either web view.
        if (status) {
            return;
        }
        if (getWebViewModuleActivity() != null && getWebViewModuleActivity() instanceof AppCompatWebViewActivity) {
            final AppCompatWebViewActivity activity = (AppCompatWebViewActivity) getWebViewModuleActivity();
            if (activity.getWebView() != null) {
                // The reload is posted to the web view so that it runs on the UI thread rather
                // than the JavaScript bridge thread.
                activity.getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        activity.getWebView().reload();
                    }
                });
            }
        }

        // This check is independent of the activity branch above, so a host that is a fragment
        // reloads through this path instead.
        if (getWebViewModuleFragment() != null && getWebViewModuleFragment().getWebView() != null) {
            getWebViewModuleFragment().getWebView().post(new Runnable() {
                @Override
                public void run() {
                    getWebViewModuleFragment().getWebView().reload();
                }
            });
        }
    }


    /**
     * 停止刷新
     */
    @JavascriptInterface
    public void stopPullToRefresh() {
        // instanceof is false for null, so a collected host skips this branch.
        if (getWebViewModuleActivity() instanceof AppCompatWebViewActivity) {
            final AppCompatWebViewActivity webViewActivity = (AppCompatWebViewActivity) getWebViewModuleActivity();
            if (webViewActivity.getSwipeRefreshLayout() != null) {
                webViewActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webViewActivity.getSwipeRefreshLayout().setRefreshing(false);
                    }
                });
            }
        }
        // The fragment path uses the separately set fragment reference and runs on the host
        // activity's UI thread. The refresh layout is read again inside the runnable because it is
        // only checked there.
        if (webViewFragmentModuleWeakReference != null && webViewFragmentModuleWeakReference.get() != null) {
            getWebViewModuleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webViewFragmentModuleWeakReference.get().getSwipeRefreshLayout() != null) {
                        webViewFragmentModuleWeakReference.get().getSwipeRefreshLayout().setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * @param type 1 为本页吐司提示，2、3 为状态提示
     */
    @JavascriptInterface
    public void showToastWithType(int type, String message) {
        // Types other than 1, 2 and 3 do nothing.
        switch (type) {
            case 1:
                // Concatenating an empty string turns a null message into the text "null" instead
                // of passing null on.
                AppCompatToastUtil.show(getWebViewModuleActivity(), message + "");
                break;
            case 2:
            case 3:
                // 在内容区域上添加状态提示
                ViewGroup rootView = getWebViewModuleActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                // Without a content view there is nowhere to attach the status view, so the call
                // ends.
                if (rootView == null) {
                    return;
                }
                // A new status view is created on every call, and the type (2 or 3) is passed to
                // addView unchanged.
                AppCompatBaseProgress progress = new AppCompatStatusProgress();
                progress.setLayout(rootView);
                progress.addView(type);
                break;
        }
    }

    /**
     * 显示等待Loading
     */
    @JavascriptInterface
    public void showLoading(String status, String message) {
        // Delegates to the shared loading instance with the current host activity.
        AppCompatLoadingProgress.getInstance().show(getWebViewModuleActivity(), message);
    }

    /**
     * 隐藏等待Loading
     */
    @JavascriptInterface
    public void hideLoading() {
        AppCompatLoadingProgress.getInstance().hide(getWebViewModuleActivity());
    }


    /**
     * Open A Web Module
     *
     * @param moduleType webModuleType
     * @param url        link url
     */
    @JavascriptInterface
    public void openWebModuleWithType(int moduleType, String url) {
        // Both overloads delegate to the same utility; this one passes null as the request data.
        AppCompatEventUtil.openWebModuleWithType(moduleType, url, null, getWebViewModuleActivity());
    }

    /**
     * Open A Web Module with request data
     *
     * @param moduleType  webModuleType
     * @param url         link url
     * @param requestData requestData
     */
    @JavascriptInterface
    public void openWebModuleWithType(int moduleType, String url, String requestData) {
        AppCompatEventUtil.openWebModuleWithType(moduleType, url, requestData, getWebViewModuleActivity());
    }

    /**
     * 初始化页面数据
     */
    @JavascriptInterface
    public void setupWebPageConfig(String state) {
        // Hands the page's state string to the host module to apply.
        if (webViewModuleWeakReference != null) {
            webViewModuleWeakReference.get().updatePageState(state);
        }
    }

    @JavascriptInterface
    public void openDialogWithType(int dialogType, String adCode, String jsonType) {
        // Argument order differs from this method's own: the activity is passed before jsonType.
        AppCompatEventUtil.openDialogWithType(dialogType, adCode, getWebViewModuleActivity(), jsonType);
    }

    @JavascriptInterface
    public void closeDialog(String dialogType) {
        AppCompatEventUtil.closeDialog(dialogType);
    }

    @JavascriptInterface
    public void pullVideoWithDialog(int type, String json) {
        // Delegates to the host module, which decides how the video dialog is shown.
        if (webViewModuleWeakReference != null) {
            webViewModuleWeakReference.get().pullVideoWithDialog(type, json);
        }
    }

    /**
     * 广告
     */

    @JavascriptInterface
    public void showVideoAdWithType(int adType, String adCode, String jsonType) {
        // When ads are not ready, the host is told the ad closed with a null code and null price,
        // so the page can continue as if the video ended without being shown.
        if (!AppCompatCommonUtil.isAdReady()) {
            if (webViewModuleWeakReference != null) {
                webViewModuleWeakReference.get().onVideoAdClose(null, null);
            }
        } else {
            showVideoWithType(adType, adCode, jsonType);
        }
    }

    /**
     * Ad type 4 is a reward video and 5 a full-screen ad; any other type is ignored. Loading is
     * moved to the UI thread, and nothing happens when the host activity is gone.
     */
    private void showVideoWithType(final int adType, final String adCode, final String jsonType) {
        if (getWebViewModuleActivity() != null) {
            getWebViewModuleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adType == 4) {
                        //视频广告
                        showRewardAd(adCode, jsonType);
                    } else if (adType == 5) {
                        //全屏广告
                        showFullscreenAd(adCode, jsonType);
                    }
                }
            });
        }
    }

    /**
     * Reads actionId and taskId from jsonType (they stay empty when the JSON is empty or
     * malformed), builds a 1080x1920 slot with the configured user id and loads a video. A null
     * loader reports an error at once. A load error hands off to backupVideo with the channels the
     * listener reports, and closing reports the close along with the price recorded at show time.
     */
    private void showRewardAd(final String adCode, final String jsonType) {
        String actionId = "", taskId = "";
        if (!AppCompatCommonUtil.isEmptyString(jsonType)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonType);
                actionId = jsonObject.optString("actionId");
                taskId = jsonObject.optString("taskId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final AppCompatAdSlot mAdSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatConfigManager.getInstance().getUserId())    // 用户id
                .actionId(actionId)     // 奖励信息
                .taskId(taskId)     // 奖励信息
                .build();

        AppCompatVideoAdLoader appCompatAdLoader = AppCompatAdSdk.getAdManager().createVideoAdLoader(mAdSlot, getWebViewModuleActivity());
        if (appCompatAdLoader == null) {
            if (webViewModuleWeakReference != null) {
                webViewModuleWeakReference.get().onVideoAdError();
            }
            return;
        }
        appCompatAdLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {

            // Price from onAdShow, kept in the listener so that onAdClose can report it; it stays
            // null if the ad closes without being shown.
            String price = null;

            @Override
            public void onError(int code, String message, String channel, String backupChannel) {
                // The primary failure is not forwarded to the host; the backup attempt decides
                // whether onVideoAdError fires.
                backupVideo(mAdSlot, channel, backupChannel);

            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onRewardVerify() {

            }

            @Override
            public void onAdShow(String price) {
                this.price = price;
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdClose(String adCodeId) {
                if (webViewModuleWeakReference != null) {
                    webViewModuleWeakReference.get().onVideoAdClose(adCodeId, price);
                }
            }

            @Override
            public void onInstalled() {

            }

            @Override
            public void onDownloadFailed(int code, String message) {

            }

            @Override
            public void onDownloadFinished() {

            }
        });
    }

    /**
     * Second and last attempt, using the failed load's slot and the channel names from its error.
     * Unlike the primary listener, this onError reports onVideoAdError directly, so no further
     * retry happens.
     */
    private void backupVideo(AppCompatAdSlot slot, String channel, String backupChannel) {
        AppCompatVideoAdLoader appCompatAdLoader = AppCompatAdSdk.getAdManager().createBackupVideoAdLoader(slot, channel, backupChannel, getWebViewModuleActivity());
        if (appCompatAdLoader == null) {
            if (webViewModuleWeakReference != null) {
                webViewModuleWeakReference.get().onVideoAdError();
            }
            return;
        }
        appCompatAdLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {

            // Same role as in the primary listener: holds the shown price until onAdClose reports
            // it.
            String price = null;

            @Override
            public void onError(int code, String message, String channel, String backupChannel) {
                if (webViewModuleWeakReference != null) {
                    webViewModuleWeakReference.get().onVideoAdError();
                }
            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onRewardVerify() {

            }

            @Override
            public void onAdShow(String price) {
                this.price = price;
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdClose(String adCodeId) {
                if (webViewModuleWeakReference != null) {
                    webViewModuleWeakReference.get().onVideoAdClose(adCodeId, price);
                }
            }

            @Override
            public void onInstalled() {

            }

            @Override
            public void onDownloadFailed(int code, String message) {

            }

            @Override
            public void onDownloadFinished() {

            }
        });
    }

    /**
     * Same slot setup as showRewardAd but with no backup: a null loader or onError both report
     * onVideoAdError.
     */
    private void showFullscreenAd(String adCode, String jsonType) {
        String actionId = "", taskId = "";
        if (!AppCompatCommonUtil.isEmptyString(jsonType)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonType);
                actionId = jsonObject.optString("actionId");
                taskId = jsonObject.optString("taskId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final AppCompatAdSlot mAdSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatConfigManager.getInstance().getUserId())    // 用户id
                .actionId(actionId)     // 奖励信息
                .taskId(taskId)     // 奖励信息
                .build();

        AppCompatFullScreenAdLoader appCompatAdLoader = AppCompatAdSdk.getAdManager().createFullScreenAdLoader(mAdSlot, getWebViewModuleActivity());
        if (appCompatAdLoader == null) {
            if (webViewModuleWeakReference != null) {
                webViewModuleWeakReference.get().onVideoAdError();
            }
            return;
        }
        appCompatAdLoader.loadFullScreenAd(new AppCompatFullScreenAdLoader.FullScreenAdListener() {

            // Holds the price reported by onAdShow so that onAdClose can pass it to the host; it
            // stays null if no show happened.
            String price = null;

            @Override
            public void onAdShow(String price) {
                this.price = price;
            }

            @Override
            public void onSkippedVideo() {

            }

            @Override
            public void onAdClose(String adCodeId) {
                if (webViewModuleWeakReference != null) {
                    webViewModuleWeakReference.get().onVideoAdClose(adCodeId, price);
                }
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onError(int code, String message) {
                if (webViewModuleWeakReference != null) {
                    webViewModuleWeakReference.get().onVideoAdError();
                }
            }
        });
    }

    @JavascriptInterface
    public void onQfqReady() {
        // Forwards the page's ready signal to the host module.
        if (webViewModuleWeakReference != null) {
            webViewModuleWeakReference.get().onQfqReady();
        }
    }

    @JavascriptInterface
    public void openInteractionDialog(final String adCode, final int type, String jsonType) {
        String actionId = "", taskId = "";
        boolean relaunchActivity = true;
        if (!AppCompatCommonUtil.isEmptyString(jsonType)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonType);
                actionId = jsonObject.optString("actionId");
                taskId = jsonObject.optString("taskId");
                relaunchActivity = jsonObject.optBoolean("launchActivity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (relaunchActivity) {
            // 启动插屏Activity
            Intent intent = new Intent();
            // The dialog activity receives type, code, actionId and taskId as extras under these
            // keys.
            intent.putExtra("type", type);
            intent.putExtra("code", adCode);
            intent.putExtra("actionId", actionId);
            intent.putExtra("taskId", taskId);
            intent.setClass(getWebViewModuleActivity(), AppCompatCsjAdDialogActivity.class);
            getWebViewModuleActivity().startActivity(intent);
        } else {
            // In-place path: the slot carries only the code and interaction type. A failed load
            // tries the backup loader once, and neither outcome is reported to the page.
            getWebViewModuleActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AppCompatAdSlot mAdSlot = new AppCompatAdSlot.Builder()
                            .adCode(adCode)
                            .interactionType(type)     // 插屏展现方式
                            .build();

                    AppCompatInteractionAdLoader mInteractionAdLoader = AppCompatAdSdk.getAdManager().createInteractionAdLoader(mAdSlot, getWebViewModuleActivity());
                    if (mInteractionAdLoader == null) {
                        return;
                    }
                    mInteractionAdLoader.loadInteractionAd(null, new AppCompatInteractionAdLoader.InteractionAdListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onDismiss() {

                        }

                        @Override
                        public void onError(int code, String message) {
                            // The backup loader is built from the same slot, and its own errors
                            // are dropped.
                            AppCompatInteractionAdLoader mBackupInteractionAdLoader = AppCompatAdSdk.getAdManager().createBackupInteractionAdLoader(mAdSlot, getWebViewModuleActivity());
                            if (null == mBackupInteractionAdLoader) {

                                return;
                            }
                            mBackupInteractionAdLoader.loadInteractionAd(null, new AppCompatInteractionAdLoader.InteractionAdListener() {
                                @Override
                                public void onAdShow() {

                                }

                                @Override
                                public void onAdClicked() {

                                }

                                @Override
                                public void onDismiss() {

                                }

                                @Override
                                public void onError(int code, String message) {

                                }
                            });
                        }
                    });
                }
            });

        }
    }

    /**
     * H5 触发弹出页面
     */
    @JavascriptInterface
    public void openExpPopDialog(String fromUrl, String jsonInfo) {
        // jsonInfo fills the popup model, the source URL is attached, and the model travels as the
        // ext_popwindow_model extra. Any failure, including malformed JSON, is swallowed and no
        // page opens.
        try {
            JSONObject config = new JSONObject(jsonInfo);
            AppCompatPopWindowModel model = new AppCompatPopWindowModel();
            model.jsonToObject(config);
            model.fromUrl = fromUrl;
            Intent intent = new Intent();
            intent.putExtra("ext_popwindow_model", model);
            intent.setClass(getWebViewModuleActivity(), AppCompatPopActivity.class);
            getWebViewModuleActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * 刘海屏返回刘海高度，否则返回状态栏高度
     */
    @JavascriptInterface
    public int getStatusBarHeight() {
        // Notch height takes priority over status bar height whenever the window has a notch.
        if (NotchTools.getFullScreenTools().isNotchScreen(getWebViewModuleActivity().getWindow())) {
            return NotchTools.getFullScreenTools().getNotchHeight(getWebViewModuleActivity().getWindow());
        } else {
            return NotchTools.getFullScreenTools().getStatusHeight(getWebViewModuleActivity().getWindow());
        }
    }


    @JavascriptInterface
    public void reinstallApk(String packageId, final String callBack, String jsonType) {
        // Reported before installation starts, with -1 so that the return value is sent empty.
        uploadReport(jsonType, "reinstallApk", packageId, -1);
        // Decided once, so the callback below sends its result to the activity's or the fragment's
        // web view according to the host type at call time.
        final boolean isActivity = getWebViewModuleActivity() instanceof AppCompatWebViewActivity;
        AppCompatCommonUtil.installApp((isActivity) ? getWebViewModuleActivity() :
                getWebViewModuleFragment().getActivity(), packageId, new IAppCompatReinstallListener() {
            @Override
            public void userInstall(int isInstall) {
                // The result goes back through a javascript: URL naming the page's callback; for
                // example, callback done with isInstall 1 loads javascript:QFQ:done('1').
                if (isActivity) {
                    ((AppCompatWebViewActivity) getWebViewModuleActivity()).getWebView().
                            loadUrl("javascript:QFQ:" + callBack + "('" + isInstall + "')");
                } else {
                    getWebViewModuleFragment().getWebView().
                            loadUrl("javascript:QFQ:" + callBack + "('" + isInstall + "')");
                }
            }
        });
    }

    @JavascriptInterface
    public String getDistinctId() {
        // Gives the page the same analytics distinct id used by the analytics SDK on the native
        // side.
        return SensorsDataAPI.sharedInstance().getDistinctId();
    }

    @JavascriptInterface
    public int getAdTurn() {
        return AppCompatInnerEventUtil.getAdTurn();
    }

    @JavascriptInterface
    public int getTurn() {
        return AppCompatInnerEventUtil.getTurn();
    }

    @JavascriptInterface
    public void track(String event, String jsonType) {
        try {
            // Events are sent only when an ad config exists and its turn value is above zero;
            // otherwise they are dropped silently, as is malformed JSON.
            if (AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getTurn() > 0) {
                JSONObject obj = new JSONObject(jsonType);
                AppCompatSensorsUtil.track(event, obj);
            }
        } catch (JSONException e) {
        }
    }

    @JavascriptInterface
    public void trackStrict(String event, String jsonType) {
        try {
            // Unlike track there is no turn check: every call tries to send, passing true as the
            // extra argument, and any error is swallowed.
            AppCompatSensorsUtil.track(event, new JSONObject(jsonType), true);
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public static String getConfig() {
        // Returns the app's ad config string exactly as the inner event util supplies it.
        return AppCompatInnerEventUtil.getAppAdConfigString();
    }

    @JavascriptInterface
    public boolean isAdPopConfirm() {
        // Delegates the check to the event utility without any local state.
        return AppCompatEventUtil.isAdPopConfirm();
    }

    @JavascriptInterface
    public String formatParams(String jsonType) {
        // Returns jsonType passed through the encrypt helper, without parsing or validating it
        // here.
        return AppCompatAESEncrypt.encrypt(jsonType);
    }
}
