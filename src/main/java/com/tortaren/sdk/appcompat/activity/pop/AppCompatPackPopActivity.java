/*
 * A gift-pack popup that uses an image open button with a looping breathe animation and a single
 * text line. The base content setup gets a title digit scale of 1.8 and an ad width of 265 dp.
 * Clicks on the image and on the close icon go to the base onClick, which matches
 * packRewardOpenIv, and onDestroy stops the animation.
 */
package com.tortaren.sdk.appcompat.activity.pop;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortaren.sdk.R;

public class AppCompatPackPopActivity extends AppCompatPackPopBaseActivity {
    private TextView packRewardText1Tv;
    private ImageView packRewardOpenIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.qfq_activity_pack_pop;
    }

    @Override
    protected void initView() {
        packRewardTv = findViewById(R.id.packRewardTv);
        packRewardText1Tv = findViewById(R.id.packRewardText1Tv);
        packRewardOpenIv = findViewById(R.id.packRewardOpenIv);
        packRewardAdContainer = findViewById(R.id.packRewardAdContainer);
        packRewardCloseIv = findViewById(R.id.packRewardCloseIv);

        // The breathe animation starts as soon as the views are bound and runs until onDestroy
        // clears it.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.qfq_breathe_anim);
        packRewardOpenIv.startAnimation(animation);

        packRewardOpenIv.setOnClickListener(this);
        packRewardCloseIv.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        super.initContent(1.8f, 265);
        // text1 is set only when it is non-null; otherwise the layout's own text stays.
        if (null != model && null != model.text1) {
            packRewardText1Tv.setText(model.text1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (packRewardOpenIv != null) {
            packRewardOpenIv.clearAnimation();
        }
    }
}
