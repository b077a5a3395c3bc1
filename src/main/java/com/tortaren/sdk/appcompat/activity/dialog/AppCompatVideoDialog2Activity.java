/*
 * Shows a timed reward dialog driven by AppCompatPullVideoDialog2Model, read from the intent under
 * "ext_pull_video_dialog_2_model". The title and tip take their text straight from text1 and
 * text2, an optional gift icon is loaded, and the ring spins until the delayed finishAction posted
 * in onCreate runs. Without a model the activity closes immediately, and back presses are ignored
 * throughout.
 */
package com.tortaren.sdk.appcompat.activity.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialog2Model;
import com.tortaren.sdk.appcompat.tool.AppCompatWeakHandler;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatGlideUtil;

public class AppCompatVideoDialog2Activity extends AppCompatActivity {
    private ImageView circleIv;
    private ImageView iconIv;
    private TextView titleTv;
    private TextView tipTv;
    private AppCompatPullVideoDialog2Model model;
    private AppCompatWeakHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_activity_video_dialog2);

        initData();
        if (model != null) {
            initView();
            bindData();
            // Close delay in seconds: adConfig.time when positive, else 3. For example, a time of
            // 4 closes after 4000 ms.
            int time = 3;
            if (model.adConfig.time > 0) {
                time = model.adConfig.time;
            }
            handler = new AppCompatWeakHandler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishAction();
                }
            }, time * 1000L);

        } else {
            finishAction();
        }
    }

    /**
     * Left empty so the back key cannot dismiss the dialog before the timer fires.
     */
    @Override
    public void onBackPressed() {
    }

    private void finishAction() {
        finish();
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
    }

    private void initData() {
        try {
            // A missing extra or a wrong type leaves model null, which closes the activity in
            // onCreate.
            model = (AppCompatPullVideoDialog2Model) getIntent().getSerializableExtra("ext_pull_video_dialog_2_model");
        } catch (Exception e) {
        }
    }

    private void initView() {
        circleIv = findViewById(R.id.qfq_pull_dialog_circle_iv);
        iconIv = findViewById(R.id.qfq_pull_dialog_gift_Iv);
        titleTv = findViewById(R.id.qfq_pull_dialog_title_tv);
        tipTv = findViewById(R.id.qfq_pull_dialog_tip_tv);
        // Whether the tip is visible depends only on isAdReady(). bindData still sets its text
        // even when it is hidden.
        if (AppCompatCommonUtil.isAdReady()) {
            tipTv.setVisibility(View.VISIBLE);
        } else {
            tipTv.setVisibility(View.INVISIBLE);
        }
    }

    private void bindData() {
        titleTv.setText(model.text1);
        tipTv.setText(model.text2);
        //旋转换
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.qfq_360_anim_rotate);
        animation.setInterpolator(new LinearInterpolator());
        // One turn every 3.5 s, repeated until onDestroy clears the animation.
        animation.setDuration(3500);
        animation.setRepeatCount(Animation.INFINITE);
        circleIv.startAnimation(animation);
        // The gift icon loads only for a non-empty URL, and loader exceptions are printed and
        // ignored.
        if (model.icon != null && !AppCompatCommonUtil.isEmptyString(model.icon.iconUrl)) {
            try {
                AppCompatGlideUtil.loadImage(this, iconIv, model.icon.iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because circleIv and handler stay null when onCreate found no model.
        if (circleIv != null) {
            circleIv.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
    }
}
