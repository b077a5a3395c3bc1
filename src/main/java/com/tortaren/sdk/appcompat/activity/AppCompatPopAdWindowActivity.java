/*
 * Supplies only the layout resource; all other behavior comes from AppCompatPopWindowBaseActivity.
 */
package com.tortaren.sdk.appcompat.activity;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatPopWindowBaseActivity;

/**
 * 广告弹窗（弹窗类型 0、showPopWindow、H5 的 openPopAdWindow）：
 * 标题、文案、按钮和一条信息流广告。
 */
public class AppCompatPopAdWindowActivity extends AppCompatPopWindowBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.qfq_screen_pop_ad_window;
    }
}
