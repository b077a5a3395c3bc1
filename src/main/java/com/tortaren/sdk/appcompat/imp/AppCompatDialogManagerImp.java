/*
 * Opens an in-app dialog of a given type and routes its replies back to a QfqDialogListener. Each
 * open makes a fresh random 10-character id and passes it to AppCompatInnerEventUtil. It also
 * registers a listener with AppCompatNotifyMessageManager under the MD5 of that id. The messages
 * "close" and "inherit" end in onDialogClose, and any other non-empty message goes to
 * onDialogButtonClick together with the current id.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.tortaren.sdk.appcompat.AppCompatDialogManager;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;

import java.util.Random;

public class AppCompatDialogManagerImp implements AppCompatDialogManager {
    private String fromUrl;
    private String notificationName;

    private QfqDialogListener callback;

    private String getFromUrl() {
        if (fromUrl == null) {
            fromUrl = getRandomString(10);
        }
        return fromUrl;
    }

    /**
     * Each character is drawn from 36 letters and digits, so a length of 10 gives 36^10 possible
     * ids; a new Random is made on each call.
     */
    protected String getRandomString(int length) {
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(36);
            sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(number));
        }
        return sb.toString();
    }

    public String getNotificationName() {
        if (notificationName == null) {
            notificationName = AppCompatMD5Util.md5(getFromUrl());
        }
        return notificationName;
    }

    @Override
    public void openDialogWithType(Activity activity, int dialogType, String activityCode, QfqDialogListener qfqDialogListener) {
        // The reset comes first, so the old listener is scheduled for removal and the getFromUrl
        // calls below make a new id; the listener and the opened dialog then share that id.
        resetData();
        buildCommunication(qfqDialogListener);
        AppCompatInnerEventUtil.openDialogWithType(dialogType,getFromUrl(),activity,activityCode);
    }

    @Override
    public void onManagerDestroy() {
        clearMessageInfo();
    }

    private void buildCommunication(QfqDialogListener qfqDialogListener) {
        this.callback = qfqDialogListener;

        AppCompatNotifyMessageManager.getInstance().addListener(getNotificationName(), new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
            @Override
            public void receiveMessage(String message) {
                if (AppCompatCommonUtil.isEmptyString(message)) {
                    return;
                }

                if (message.equals("close") ||
                        message.equals("inherit")) {
                    if (callback!=null){
                        callback.onDialogClose();
                    }
                } else {
                    if (callback!=null){
                        // fromUrl is read when the message arrives, so it is the id current at
                        // that moment.
                        callback.onDialogButtonClick(fromUrl,message);
                    }
                }
            }
        });
    }

    private void resetData(){
        // The previous dialog's listener goes, so only the latest stays with the message manager.
        if (notificationName != null) {
            AppCompatNotifyMessageManager.getInstance().delayedRemoveListener(notificationName);
        }
        fromUrl = null;
        notificationName = null;
    }

    private void clearMessageInfo() {
        if (getNotificationName() != null) {
            AppCompatNotifyMessageManager.getInstance().delayedRemoveListener(getNotificationName());
        }
        fromUrl = null;
        notificationName = null;
        // With callback cleared, any message that reaches the listener before its delayed removal
        // is dropped.
        callback = null;
    }

}
