/*
 * Shows a timed coin-reward dialog built from an AppCompatPullVideoDialogModel that is read out of
 * the intent. When the model is present, onCreate binds the views, fills in the coin text, the
 * balance line and the icon, starts spinning the ring image, and posts a delayed finishAction
 * through AppCompatWeakHandler. When the model is missing or cannot be read, the activity closes
 * at once. The back key is swallowed, so the timer is the normal way out, and onDestroy stops the
 * ring and drops the handler.
 */
package com.tortaren.sdk.appcompat.activity.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPullVideoDialogModel;
import com.tortaren.sdk.appcompat.tool.AppCompatWeakHandler;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatGlideUtil;

public class AppCompatVideoDialog1Activity extends AppCompatActivity {
    private ImageView circleIv;
    private ImageView iconIv;
    private TextView coinTv;
    private TextView totalTv;
    private TextView tipTv;
    private AppCompatPullVideoDialogModel model;
    private AppCompatWeakHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_activity_video_dialog1);

        initData();
        if (model != null) {
            initView();
            bindData();
            // Seconds before the dialog closes itself: adConfig.time when it is positive,
            // otherwise 3. For example, a time of 5 posts the close after 5000 ms, while 0 or a
            // negative value gives 3000 ms.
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
     * Left empty so that a back press does nothing and only the timed close ends the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    private void finishAction() {
        finish();
        // Called after finish so the same fade pair is also used for the closing transition.
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
    }

    private void initData() {
        // Any failure to read or cast the extra leaves model null, and onCreate treats that as
        // having no model.
        try {
            model = (AppCompatPullVideoDialogModel) getIntent().getSerializableExtra("ext_pull_video_dialog_model");
        } catch (Exception e) {
        }
    }

    private void initView() {
        circleIv = findViewById(R.id.qfq_pull_dialog_circle_iv);
        iconIv = findViewById(R.id.qfq_pull_dialog_coin_Iv);
        coinTv = findViewById(R.id.qfq_pull_dialog_coin_tv);
        totalTv = findViewById(R.id.qfq_pull_dialog_total_coin_tv);
        tipTv = findViewById(R.id.qfq_pull_dialog_video_tip_tv);

        // The hint is shown only when isAdReady() returns true. INVISIBLE rather than GONE keeps
        // its space in the layout.
        if (AppCompatCommonUtil.isAdReady()) {
            tipTv.setVisibility(View.VISIBLE);
        } else {
            tipTv.setVisibility(View.INVISIBLE);
        }
    }

    private void bindData() {
        setCoinTv();
        //旋转换
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.qfq_360_anim_rotate);
        animation.setInterpolator(new LinearInterpolator());
        // One full turn every 3.5 s at constant speed, repeated until onDestroy clears it.
        animation.setDuration(3500);
        animation.setRepeatCount(Animation.INFINITE);
        circleIv.startAnimation(animation);

        // The balance line is chosen in this order: the model's accountDesc, then the coin count
        // of the SDK's current user, and otherwise the line is hidden.
        if (model.accountInfo != null) {
            if (!AppCompatCommonUtil.isEmptyString(model.accountInfo.accountDesc)) {
                totalTv.setText("我的金币 " + model.accountInfo.accountDesc);
            } else {
                if (AppCompatAdSdk.getUserManager() != null && AppCompatAdSdk.getUserManager().getUser() != null) {
                    totalTv.setText("我的金币 " + AppCompatAdSdk.getUserManager().getUser().getCoin());
                } else {
                    totalTv.setVisibility(View.GONE);
                }
            }
        } else {
            totalTv.setVisibility(View.GONE);
        }

        // The icon loads only for a non-empty URL. Exceptions from the loader are printed and
        // swallowed so that the dialog still shows.
        if (model.icon != null && !AppCompatCommonUtil.isEmptyString(model.icon.iconUrl)) {
            try {
                AppCompatGlideUtil.loadImage(this, iconIv, model.icon.iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCoinTv() {
        // Joins prefix, number and unit into one string; for example, preDesc "+", number 100 and
        // unit "coins" give "+100coins".
        String coin = model.textInfo.preDesc + model.textInfo.number + model.textInfo.unit;
        SpannableStringBuilder builder = new SpannableStringBuilder(coin);
        //设置字体大小
        for (int i = 0; i < coin.length(); i++) {
            char charS = coin.charAt(i);
            // 48 to 57 are the ASCII codes of '0' to '9'. Each digit gets its own span at 1.4
            // times the view's text size, so in "+100coins" only "100" is enlarged.
            if (charS >= 48 && charS <= 57) {
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (coinTv.getTextSize() * 1.4f));
                builder.setSpan(sizeSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        // The prefix is spanned at 0.8 times the text size, and any digits inside the prefix then
        // carry both spans.
        if (!AppCompatCommonUtil.isEmptyString(model.textInfo.preDesc)) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (coinTv.getTextSize() * 0.8f));
            builder.setSpan(sizeSpan, 0, model.textInfo.preDesc.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        coinTv.setText(builder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both null checks matter because, without a model, initView and the handler setup never
        // ran.
        if (circleIv != null) {
            circleIv.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
    }
}
