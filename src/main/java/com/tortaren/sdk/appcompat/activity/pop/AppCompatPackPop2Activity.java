/*
 * A gift-pack popup on AppCompatPackPopBaseActivity that supplies its own layout, three text lines
 * and an open button placed inside a frame. It passes 1.6 and 280 to the base content setup, so
 * digits and dots in the title are drawn 1.6 times larger and the feed ad container is 280 dp
 * wide. Clicks on the frame and on the close icon both go to the base onClick.
 */
package com.tortaren.sdk.appcompat.activity.pop;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortaren.sdk.R;

public class AppCompatPackPop2Activity extends AppCompatPackPopBaseActivity{
    private TextView packRewardText1Tv;
    private TextView packRewardText2Tv;
    private TextView packRewardText3Tv;
    private FrameLayout packRewardOpenFl;
    private TextView packRewardOpenIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.qfq_activity_pack_pop_2;
    }

    @Override
    protected void initView() {
        // The inherited fields must be assigned here, because the base initContent, onClick and
        // close-button timer all use packRewardTv, packRewardAdContainer and packRewardCloseIv.
        packRewardTv = findViewById(R.id.packRewardTv);
        packRewardText1Tv = findViewById(R.id.packRewardText1Tv);
        packRewardText2Tv = findViewById(R.id.packRewardText2Tv);
        packRewardText3Tv = findViewById(R.id.packRewardText3Tv);
        packRewardOpenFl = findViewById(R.id.packRewardOpenFl);
        packRewardOpenIv = findViewById(R.id.packRewardOpenIv);
        packRewardAdContainer = findViewById(R.id.packRewardAdContainer);
        packRewardCloseIv = findViewById(R.id.packRewardCloseIv);

        // The listener sits on the frame rather than the inner text, so the base onClick matches
        // packRewardOpenFl.
        packRewardOpenFl.setOnClickListener(this);
        packRewardCloseIv.setOnClickListener(this);
    }

    @Override
    protected void initContent() {
        super.initContent(1.6f, 280);
        if (model != null) {
            packRewardText1Tv.setText(model.text1);
            packRewardText2Tv.setText(model.text2);
            packRewardText3Tv.setText(model.text3);
            packRewardOpenIv.setText(model.topButtonInfo.text);

            // An isVideo value of 1 puts the video icon to the left of the button text.
            if (model.topButtonInfo.isVideo == 1) {
                addVideoIcon(packRewardOpenIv);
            }
        }
    }
}
