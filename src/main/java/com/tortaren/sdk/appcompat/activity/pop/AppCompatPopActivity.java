/*
 * Uses the qfq_screen_pop layout and, after the shared content setup, tags the ad container with
 * an AppCompatPopSpeModel.
 */
package com.tortaren.sdk.appcompat.activity.pop;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatPopWindowBaseActivity;

/**
 * H5 触发的弹出页（openExpPopDialog）。model.delay 大于 0 时，
 * 信息流广告渲染后再等 delay 秒才放进容器（AppCompatPopSpeModel 作为容器的 tag）。
 */
public class AppCompatPopActivity extends AppCompatPopWindowBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.qfq_screen_pop;
    }

    @Override
    protected void initContent() {
        super.initContent();
        // A delay of 0 or less leaves the container without a tag.
        if (model.delay > 0) {
            AppCompatPopSpeModel speModel = new AppCompatPopSpeModel();
            speModel.delay = model.delay;
            adContainer.setTag(speModel);
        }
    }
}
