/*
 * Uses the red packet layout. After the base content is filled, it restyles text1 so that each
 * digit and decimal point is drawn at 1.8 times the view's text size.
 */
package com.tortaren.sdk.appcompat.activity;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatPopWindowBaseActivity;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

/**
 * 红包弹窗（弹窗类型 1）：红包样式，金额（text1）中的数字放大显示。
 */
public class AppCompatPopRedWindowActivity extends AppCompatPopWindowBaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.qfq_screen_pop_red_window;
    }

    @Override
    protected void initContent() {
        // Called first, so the setText below is the last write to text1Tv.
        super.initContent();
        if (!AppCompatCommonUtil.isEmptyString(model.text1)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(model.text1);
            for (int i = 0; i < model.text1.length(); i++) {
                char c = model.text1.charAt(i);
                if ((c >= '0' && c <= '9') || c == '.') {
                    // Example: with a 20px text size, "12.5元" gets 36px spans on '1', '2', '.' and
                    // '5', while the last character stays at 20px. Each span covers exactly one
                    // character.
                    builder.setSpan(new AbsoluteSizeSpan((int) (text1Tv.getTextSize() * 1.8f)), i, i + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            text1Tv.setText(builder);
        }
    }
}
