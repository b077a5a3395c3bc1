/*
 * Gives subclasses a shared fade transition for closing and adds nothing else to
 * AppCompatActivity.
 */
package com.tortaren.sdk.appcompat.activity.base;

import androidx.appcompat.app.AppCompatActivity;

import com.tortaren.sdk.R;

/**
 * H5、插页广告、公告和风控页面的基类。
 */
public abstract class AppCompatBaseActivity extends AppCompatActivity {

    /**
     * 关闭页面时的退出动画，在 finish() 之后调用。
     */
    protected void initExitAnim() {
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
    }
}
