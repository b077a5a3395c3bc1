/*
 * Shows an interstitial ad on top of an otherwise empty activity. onCreate reads the ad code,
 * type, action id and task id, taking them from the launching intent on first start or from the
 * saved state after recreation. loadDialog then builds an ad slot from those values and asks the
 * SDK's ad manager for an interaction ad loader. The activity finishes when no loader comes back,
 * and again when the ad reports a click, an error or a dismissal, so it stays open only while the
 * ad does.
 */
package com.tortaren.sdk.appcompat.activity.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;

/**
 * 插屏广告弹窗
 */
public class AppCompatCsjAdDialogActivity extends Activity {
    /**
     * Defaults to 1 when the intent has no "type" extra, and is passed to the slot as its
     * interaction type.
     */
    private int type;// 动作类型
    private String code;// 广告代码
    private String actionId;// 动作ID
    private String taskId;// 任务ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the fade pair is used for the opening transition.
        this.overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);

        // After recreation the intent extras are ignored in favour of the values
        // onSaveInstanceState wrote under the same four keys.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            type = intent.getIntExtra("type", 1);
            code = intent.getStringExtra("code");
            actionId = intent.getStringExtra("actionId");
            taskId = intent.getStringExtra("taskId");
        } else {
            type = savedInstanceState.getInt("type");
            code = savedInstanceState.getString("code");
            actionId = savedInstanceState.getString("actionId");
            taskId = savedInstanceState.getString("taskId");
        }
        loadDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        outState.putInt("type", type);
        outState.putString("code", code);
        outState.putString("actionId", actionId);
        outState.putString("taskId", taskId);
        super.onSaveInstanceState(outState);
    }

    private void loadDialog() {
        AppCompatAdSlot slot = new AppCompatAdSlot.Builder().adCode(code).interactionType(type).actionId(actionId)
                .taskId(taskId).build();
        AppCompatInteractionAdLoader appCompatInteractionAdLoader = AppCompatAdSdk.getAdManager().createInteractionAdLoader(slot, this);
        // A null loader means no ad can be shown for this slot, and finishing keeps an empty
        // activity off screen.
        if (appCompatInteractionAdLoader == null) {
            finish();
            return;
        }
        appCompatInteractionAdLoader.loadInteractionAd(null, new AppCompatInteractionAdLoader.InteractionAdListener() {
            @Override
            public void onAdClicked() {
                finish();
            }

            @Override
            public void onError(int code, String message) {
                finish();
            }

            @Override
            public void onDismiss() {
                finish();
            }

            @Override
            public void onAdShow() {

            }
        });
    }
}
