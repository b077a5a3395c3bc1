/*
 * Shows a dialog activity built from a JSON task string and then, after a delay, plays a rewarded
 * or full-screen video ad, reporting the end of the flow to a QfqExtVideoDialogListener.
 * pullVideoWithDialog checks the arguments and stores the callback and a new Handler. pullVideo
 * then parses the string into a model, starts AppCompatVideoDialog1Activity or
 * AppCompatVideoDialog2Activity with it, and posts showVideoWithType. That method picks the ad
 * path by adType. A failed rewarded load is retried once through a backup loader, while the
 * full-screen path has no fallback. onDialogManagerDestroy drops the callback and any pending
 * show.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatExtVideoDialogManager;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog1Activity;
import com.tortaren.sdk.appcompat.activity.dialog.AppCompatVideoDialog2Activity;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialog2Model;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialogModel;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCompatExtVideoDialogManagerImp implements AppCompatExtVideoDialogManager {

    private QfqExtVideoDialogListener callback;
    private Handler handler;

    @Override
    public void pullVideoWithDialog(Activity activity, int dialogType, String taskString, QfqExtVideoDialogListener qfqExtVideoDialogListener) {
        // Type 1 is accepted even with an empty taskString, which then fails JSON parsing in
        // pullVideo and ends in the same parameter error; type 2 needs a non-empty string, and any
        // other type is rejected at once.
        if (dialogType == 1 ||
                (dialogType == 2 && !AppCompatCommonUtil.isEmptyString(taskString))) {
            this.callback = qfqExtVideoDialogListener;
            // The Handler binds to the calling thread's Looper, so this must be called on a thread
            // that has one; the delayed show later runs on that same thread.
            this.handler = new Handler();
            pullVideo(activity, dialogType, taskString);
        } else {
            if (qfqExtVideoDialogListener != null) {
                // A rejected call reports through the passed listener directly, since callback has
                // not been stored.
                qfqExtVideoDialogListener.onDialogError("参数出错");
            }
        }
    }

    /**
     * The callback is dropped and a delayed show already posted is removed, so no ad loads after
     * the host is gone.
     */
    @Override
    public void onDialogManagerDestroy() {
        if (this.callback != null) {
            this.callback = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void pullVideo(Activity activity, int dialogType, String taskString) {
        // Any parse or start failure, such as an empty or malformed type 1 taskString, shows
        // nothing and is reported as a parameter error.
        try {
            if (dialogType == 1) {

                // Invalid JSON throws here, before any activity starts, and lands in the catch at
                // the end.
                JSONObject object = new JSONObject(taskString);
                final AppCompatPullVideoDialogModel videoExtDialog1Model = new AppCompatPullVideoDialogModel();
                videoExtDialog1Model.jsonToObject(object);
                Intent intent = new Intent();
                intent.putExtra("ext_pull_video_dialog_model", videoExtDialog1Model);
                intent.setClass(activity, AppCompatVideoDialog1Activity.class);
                activity.startActivity(intent);

                // The delay is in seconds: a configured time of 0 or less keeps 3, giving 3000 ms,
                // and a time of 5 gives 5000 ms.
                int time = 3;
                if (videoExtDialog1Model.adConfig.time > 0) {
                    time = videoExtDialog1Model.adConfig.time;
                }

                // The posted show runs only if onDialogManagerDestroy has not removed it from the
                // handler first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // taskInfo is null here, so the ad slot is built with empty taskId and
                        // actionId.
                        showVideoWithType(activity, videoExtDialog1Model.adConfig.adType, videoExtDialog1Model.adConfig.adCode, null);
                    }
                }, 1000 * time);

            } else if (dialogType == 2) {

                JSONObject object = new JSONObject(taskString);
                final AppCompatPullVideoDialog2Model videoExtDialog2Model = new AppCompatPullVideoDialog2Model();
                videoExtDialog2Model.jsonToObject(object);
                Intent intent = new Intent();
                intent.putExtra("ext_pull_video_dialog_2_model", videoExtDialog2Model);
                intent.setClass(activity, AppCompatVideoDialog2Activity.class);
                activity.startActivity(intent);

                int time = 3;
                if (videoExtDialog2Model.adConfig.time > 0) {
                    time = videoExtDialog2Model.adConfig.time;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showVideoWithType(activity, videoExtDialog2Model.adConfig.adType, videoExtDialog2Model.adConfig.adCode, null);
                    }
                }, 1000 * time);

            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onDialogError("参数出错");
            }
        }
    }

    /**
     * Any other show still queued is removed and the handler reference is dropped.
     * pullVideoWithDialog creates a new one on every accepted call.
     */
    private void showVideoWithType(Activity activity, int adType, String adCode, String taskInfo) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // When ads are not ready, the flow ends as a close rather than an error.
        if (!AppCompatCommonUtil.isAdReady()) {
            if (this.callback != null) {
                this.callback.onDialogClose();
            }
            return;
        }

        // 4: 激励视频, 5: 全屏视频
        if (adType == 4) {
            // Any adType other than 4 or 5 shows nothing, and the callback is never called.
            showRewardAd(activity, adCode, taskInfo);
        } else if (adType == 5) {
            showFullscreenAd(activity, adCode, taskInfo);
        }
    }

    private void showRewardAd(final Activity activity, String adCode, String taskInfo) {

        String taskId = "";
        String actionId = "";
        // Invalid JSON is logged and leaves both ids empty; missing keys also give empty strings
        // through optString.
        if (!AppCompatCommonUtil.isEmptyString(taskInfo)) {
            try {
                JSONObject taskObject = new JSONObject(taskInfo);
                actionId = taskObject.optString("actionId");
                taskId = taskObject.optString("taskId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The slot asks for a 1080 by 1920 view and carries the configured user id with the ids
        // parsed above.
        final AppCompatAdSlot qfqAdSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatConfigManager.getInstance().getUserId())
                .actionId(actionId)
                .taskId(taskId)
                .build();

        AppCompatVideoAdLoader adLoader = AppCompatAdSdk.getAdManager().createVideoAdLoader(qfqAdSlot, activity);
        // A null loader ends the flow with an error and skips the backup path.
        if (adLoader == null) {
            if (this.callback != null) {
                this.callback.onDialogError("激励视频加载失败");
            }
            return;
        }

        adLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
            @Override
            public void onError(int errorCode, String message, String mainChannel, String backUpChannel) {
                // Any error from the main loader starts the backup loader with the channels that
                // loader reported; the error code and message are not passed on.
                backupVideo(activity, qfqAdSlot, mainChannel, backUpChannel);
            }

            @Override
            public void onAdShow(String ecpm) {
                
            }

            @Override
            public void onAdVideoBarClick() {
                
            }

            @Override
            public void onSkippedVideo() {
                
            }

            // Only close and error reach the callback; show, click, skip, reward and download
            // events are ignored here.
            @Override
            public void onAdClose(String adCodeId) {
                if (callback != null) {
                    callback.onDialogClose();
                }
            }

            @Override
            public void onRewardVerify() {
                
            }

            @Override
            public void onDownloadFinished() {
                
            }

            @Override
            public void onInstalled() {
                
            }

            @Override
            public void onDownloadFailed(int errorCode, String message) {
                
            }
        });
    }

    private void backupVideo(final Activity activity, final AppCompatAdSlot qfqAdSlot, String mainChannel, String backUpChannel) {
        // The backup is the last attempt: its own onError reports an error and does not retry.
        AppCompatVideoAdLoader adLoader = AppCompatAdSdk.getAdManager().createBackupVideoAdLoader(qfqAdSlot, mainChannel, backUpChannel, activity);
        if (adLoader == null) {
            if (callback != null) {
                callback.onDialogError("激励视频加载失败");
            }
            return;
        }

        adLoader.loadVideoAd(new AppCompatVideoAdLoader.VideoAdListener() {
            @Override
            public void onError(int errorCode, String message, String mainChannel, String backUpChannel) {
                if (callback != null) {
                    callback.onDialogError("激励视频加载失败");
                }
            }

            @Override
            public void onAdShow(String ecpm) {
                
            }

            @Override
            public void onAdVideoBarClick() {
                
            }

            @Override
            public void onSkippedVideo() {
                
            }

            @Override
            public void onAdClose(String adCodeId) {
                if (callback != null) {
                    callback.onDialogClose();
                }
            }

            @Override
            public void onRewardVerify() {
                
            }

            @Override
            public void onDownloadFinished() {
                
            }

            @Override
            public void onInstalled() {
                
            }

            @Override
            public void onDownloadFailed(int errorCode, String message) {
                
            }
        });
    }

    /**
     * 展示全屏视频
     */
    private void showFullscreenAd(final Activity activity, String adCode, String taskInfo) {

        String taskId = "";
        String actionId = "";
        if (!AppCompatCommonUtil.isEmptyString(taskInfo)) {
            try {
                JSONObject taskObject = new JSONObject(taskInfo);
                actionId = taskObject.optString("actionId");
                taskId = taskObject.optString("taskId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        final AppCompatAdSlot qfqAdSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(1080, 1920)
                .userId(AppCompatConfigManager.getInstance().getUserId())
                .actionId(actionId)
                .taskId(taskId)
                .build();

        // The full-screen path builds the same slot but has no backup loader, so a load error goes
        // straight to the callback.
        AppCompatFullScreenAdLoader fullScreenAdLoader = AppCompatAdSdk.getAdManager().createFullScreenAdLoader(qfqAdSlot, activity);
        if (fullScreenAdLoader == null) {
            if (callback != null) {
                callback.onDialogError("全屏视频加载失败");
            }
            return;
        }

        fullScreenAdLoader.loadFullScreenAd(new AppCompatFullScreenAdLoader.FullScreenAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onDialogError("全屏视频加载失败");
                }
            }

            @Override
            public void onAdShow(String ecpm) {
                
            }

            @Override
            public void onAdVideoBarClick() {
                
            }

            @Override
            public void onSkippedVideo() {
                
            }

            @Override
            public void onAdClose(String adCodeId) {
                if (callback != null) {
                    callback.onDialogClose();
                }
            }
        });
    }
}
