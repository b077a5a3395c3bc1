/*
 * Takes a dialog type and a task string and reports a close or error text to its listener;
 * onDialogManagerDestroy is its teardown call.
 */
package com.tortaren.sdk.appcompat;

import android.app.Activity;

/**
 * 先弹视频引导弹窗，再播放视频广告
 */
public interface AppCompatExtVideoDialogManager {

    void pullVideoWithDialog(Activity activity, int dialogType, String taskString, QfqExtVideoDialogListener qfqExtVideoDialogListener);

    void onDialogManagerDestroy();

    interface QfqExtVideoDialogListener {
        void onDialogClose();

        void onDialogError(String msg);
    }
}
