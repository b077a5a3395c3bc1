/*
 * Fills the take pop-up layout. It binds this layout's ids into fields declared in the parent
 * class, then runs the parent's initContent(1.6f, 280) before adding the two text lines, the open
 * button's label and its optional video icon.
 */
package com.tortaren.sdk.appcompat.activity.pop;

import android.view.View;
import android.widget.TextView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

/**
 * 领取弹窗（弹窗类型 4、5）：标题、两行文案、领取按钮和信息流广告。
 */
public class AppCompatTakePopActivity extends AppCompatPackPopBaseActivity {
    private TextView packRewardText1Tv;
    private TextView packRewardText2Tv;
    private TextView packRewardOpenIv;

    @Override
    protected int getContentView() {
        return R.layout.qfq_screen_take_pop;
    }

    @Override
    protected void initView() {
        // packRewardTv, packRewardAdContainer and packRewardCloseIv are fields declared in the
        // parent class and are assigned here.
        packRewardTv = findViewById(R.id.packRewardTv);
        packRewardText1Tv = findViewById(R.id.packRewardText1Tv);
        packRewardText2Tv = findViewById(R.id.packRewardText2Tv);
        packRewardOpenIv = findViewById(R.id.packRewardOpenIv);
        packRewardAdContainer = findViewById(R.id.packRewardAdContainer);
        packRewardCloseIv = findViewById(R.id.packRewardCloseIv);

        // Clicks on both buttons go to this activity's inherited onClick.
        packRewardOpenIv.setOnClickListener(this);
        packRewardCloseIv.setOnClickListener(this);
    }

    @Override
    protected void initContent() {
        super.initContent(1.6f, 280);
        // Stops when no model is available, so the field reads below cannot fail.
        if (model == null) {
            return;
        }
        setTextOrHide(packRewardText1Tv, model.text1);
        setTextOrHide(packRewardText2Tv, model.text2);
        // When topButtonInfo is null, the button keeps the text defined in its layout.
        if (model.topButtonInfo != null) {
            packRewardOpenIv.setText(model.topButtonInfo.text);
            if (model.topButtonInfo.isVideo == 1) {
                addVideoIcon(packRewardOpenIv);
            }
        }
    }

    /**
     * Unlike the base activity's version, this one has no null check on tv and does not force
     * VISIBLE when text is present.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (AppCompatCommonUtil.isEmptyString(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
        }
    }
}
