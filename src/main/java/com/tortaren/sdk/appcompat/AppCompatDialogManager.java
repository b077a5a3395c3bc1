/*
 * Declares a dialog opener keyed by dialog type and activity code that reports closes and button
 * clicks to a QfqDialogListener; onManagerDestroy is its teardown call.
 */
package com.tortaren.sdk.appcompat;

import android.app.Activity;

/**
 * 弹窗管理：按类型打开弹窗，弹窗的消息经 AppCompatNotifyMessageManager 回到监听。
 */
public interface AppCompatDialogManager {

    void openDialogWithType(Activity activity, int dialogType, String activityCode, QfqDialogListener qfqDialogListener);

    void onManagerDestroy();

    interface QfqDialogListener {
        void onDialogClose();

        /**
         * @param fromUrl 弹窗的标识
         * @param message 点击的按钮
         */
        void onDialogButtonClick(String fromUrl, String message);
    }
}
