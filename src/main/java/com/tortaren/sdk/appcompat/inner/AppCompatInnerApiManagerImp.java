/*
 * Implements the inner API. Requests go to the network singleton, and user and ad data is read
 * from the config manager singleton. Each request result is adapted to the inner response
 * listener, and a failure passes on only the error message. A pop window is shown in three steps:
 * the window JSON is parsed, a notification channel named from its source URL is registered, and
 * the window activity is started. The first non-empty message on that channel becomes a button
 * click, after which the shared state is cleared.
 */
package com.tortaren.sdk.appcompat.inner;

import android.app.Activity;
import android.content.Intent;

import com.tortaren.sdk.appcompat.activity.AppCompatPopAdWindowActivity;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPopWindowModel;
import com.tortaren.sdk.appcompat.network.AppCompatApiManager;
import com.tortaren.sdk.appcompat.outer.net.AppCompatResponse;
import com.tortaren.sdk.appcompat.outer.net.AppCompatVolleyError;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;
import com.tortaren.sdk.appcompat.utils.AppCompatSharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * fromUrl and notificationName hold the state of one pop window at a time. Each showPopWindow call
 * overwrites them.
 */
public class AppCompatInnerApiManagerImp implements AppCompatInnerApiManager {


    private String fromUrl;
    private String notificationName;

    @Override
    public void getAppCompatDataWithPath(String url, String path, JSONObject param, final AppCompatRespListener listener) {
        // Both branches call the listener without a null check, so callers must pass one.
        AppCompatApiManager.getInstance().getAppCompatDataWithPath(url, path, param, new AppCompatResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new AppCompatResponse.ErrorListener() {
            @Override
            public void onErrorResponse(AppCompatVolleyError error) {

                // Only the error's message text reaches the caller; the error object itself is
                // dropped.
                listener.onErrorResponse(error.getMessage());
            }
        });
    }

    @Override
    public void postAppCompatDataWithPath(String url, String path, JSONObject param, final AppCompatRespListener listener) {
        AppCompatApiManager.getInstance().postAppCompatDataWithPath(url, path, param, new AppCompatResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new AppCompatResponse.ErrorListener() {
            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                listener.onErrorResponse(error.getMessage());
            }
        });
    }

    @Override
    public void putAppCompatDataWithPath(String url, String path, JSONObject param, final AppCompatRespListener listener) {
        AppCompatApiManager.getInstance().putQfqDataWithPath(url, path, param, new AppCompatResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(response);
            }
        }, new AppCompatResponse.ErrorListener() {
            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                listener.onErrorResponse(error.getMessage());
            }
        });
    }

    @Override
    public boolean isSdkReady() {
        // The SDK counts as ready once an ad configuration has been loaded; before that this
        // returns false.
        return AppCompatConfigManager.getInstance().getAdConfig() != null;
    }

    @Override
    public double getUserCash() {
        // Both the user info and its ext part must exist; otherwise cash reads as 0.
        if (AppCompatConfigManager.getInstance().getUserInfo() != null && AppCompatConfigManager.getInstance().getUserInfo().getExt() != null) {
            return AppCompatConfigManager.getInstance().getUserInfo().getExt().getBonusCash();
        }
        return 0;
    }

    @Override
    public void refreshUserCash(double money) {
        // Without user info or its ext part the new value is not stored, so getUserCash keeps
        // returning 0.
        if (AppCompatConfigManager.getInstance().getUserInfo() != null && AppCompatConfigManager.getInstance().getUserInfo().getExt() != null) {
            AppCompatConfigManager.getInstance().getUserInfo().getExt().setBonusCash(money);
        }
    }

    @Override
    public void refreshUserCoin(int coin) {
        if (AppCompatConfigManager.getInstance().getUserInfo() != null && AppCompatConfigManager.getInstance().getUserInfo().getExt() != null) {
            AppCompatConfigManager.getInstance().getUserInfo().getExt().setCoin(coin);
        }
    }

    @Override
    public void closeApp(final AppCompatNativeEvent.IQfqResUseListener listener) {
        // Records user event 4. The request's success or failure decides which listener method
        // runs, and a null listener is allowed.
        AppCompatApiManager.getInstance().recordUserEvent(4, new AppCompatResponse.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (listener != null) {
                    listener.success();
                }
            }
        }, new AppCompatResponse.ErrorListener() {
            @Override
            public void onErrorResponse(AppCompatVolleyError error) {
                if (listener != null) {
                    listener.fail();
                }
            }
        });
    }

    @Override
    public void showPopWindow(Activity activity, String info, AppCompatPopWindowInnerListener listener) {
        try {
            // info must be JSON text. A parse error jumps to the catch and opens no window.
            JSONObject object = new JSONObject(info);
            AppCompatPopWindowModel model = new AppCompatPopWindowModel();
            model.jsonToObject(object);
            // A window with no source URL is refused, because the channel name is derived from
            // that URL. Any state from an earlier window is left as it was.
            if (AppCompatCommonUtil.isEmptyString(model.fromUrl)) {
                listener.onError("from url 不能为空");
                return;
            }
            fromUrl = model.fromUrl;
            // The channel is named by the MD5 of the source URL, so two windows with the same
            // fromUrl share one channel name.
            notificationName = AppCompatMD5Util.md5(model.fromUrl);
            // The listener is registered before the activity starts, so the channel already has a
            // listener by the time the window opens.
            buildCommunication(listener);
            Intent intent = new Intent();
            // The model travels as the "ext_popwindow_model" extra, so its type must be one that
            // Intent extras accept.
            intent.putExtra("ext_popwindow_model", model);
            intent.setClass(activity, AppCompatPopAdWindowActivity.class);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure also clears state left by an earlier window, and is told to the listener.
            clearMessageInfo();
            listener.onError(e.getMessage());
        }
    }

    @Override
    public void userImeiReject(boolean agree) {
    }

    @Override
    public void userWritePermissionReject(boolean agree) {

    }

    @Override
    public boolean isAppOpen() {
        // The turn value from the loaded ad config is used first. A missing config or a value of 0
        // falls back to the "qfq_turn" preference, which defaults to 0. Example: config turn 0 and
        // stored 2 gives 2, so the app counts as open.
        int turn = (AppCompatConfigManager.getInstance().getAdConfig() != null ? AppCompatConfigManager.getInstance().getAdConfig().getTurn() : 0);
        turn = turn == 0 ? AppCompatSharedPreferencesUtils.getInt(AppCompatConfigManager.getInstance().getContext(), "qfq_turn", 0) : turn;
        return turn != 0;
    }

    @Override
    public AppCompatTemplate getAppCompatTemplateConfig() {
        if (AppCompatConfigManager.getInstance().getAdConfig() != null && AppCompatConfigManager.getInstance().getAdConfig().getTemplate() != null) {
            return AppCompatConfigManager.getInstance().getAdConfig().getTemplate();
        }
        return null;
    }

    private void buildCommunication(final AppCompatPopWindowInnerListener listener) {
        if (AppCompatCommonUtil.isEmptyString(notificationName)) {
            return;
        }
        AppCompatNotifyMessageManager.getInstance().addListener(notificationName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
            @Override
            public void receiveMessage(String message) {
                // Null or empty messages are ignored and leave the listener registered.
                if (!AppCompatCommonUtil.isEmptyString(message)) {
                    // For any other message the window is first sent a close message. "close" and
                    // "inherit" are passed on without one.
                    if (!(message.equals("close")
                            || message.equals("inherit"))) {
                        //发送一个关闭指令
                        sendCloseWindowMsg();
                    }
                    // fromUrl is read when the message arrives, so it holds the URL of the latest
                    // showPopWindow call.
                    listener.onBtnClick(message, fromUrl);
                    // Clearing after the callback makes each window report one click.
                    // sendCloseWindowMsg must already have run, because this nulls the name that
                    // its channel is built from.
                    clearMessageInfo();
                }
            }
        });
    }

    private void clearMessageInfo() {
        // The null check skips removal when no channel is recorded, for example after an earlier
        // clear.
        if (notificationName != null) {
            AppCompatNotifyMessageManager.getInstance().delayedRemoveListener(notificationName);
        }
        notificationName = null;
        fromUrl = null;
    }

    private void sendCloseWindowMsg() {
        // The close message goes to the notification name with a prefix added, which is a
        // different channel from the one this class listens on.
        AppCompatNotifyMessageManager.getInstance().sendNotifyMessage("notification_popwindow_finish" + notificationName, "close");
    }
}
