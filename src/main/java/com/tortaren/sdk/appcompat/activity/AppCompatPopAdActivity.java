/*
 * Checks the ad code extra, builds a slot whose width is the screen width minus 60dp, and looks up
 * the ad info for that code. A missing code or ad id closes the activity before any layout sizing
 * or ad request happens. The container is then sized to the same width and handed to the base
 * loadFeedAd. The base drives the close-button countdown and routes load errors to this class's
 * finishing override. Both animation hooks are intentionally empty.
 */
package com.tortaren.sdk.appcompat.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatBasePopAdWindowActivity;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

/**
 * 挂件弹出的信息流广告（AppCompatWidgetManager.showPodAd）。
 * extras：ad_code 广告位；is_transparent 背景是否透明（缺省为半透明遮罩）。
 * 没有广告可展示时直接关闭。
 */
public class AppCompatPopAdActivity extends AppCompatBasePopAdWindowActivity {
    private View closeIv;
    private ViewGroup adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);

        String adCode = getIntent().getStringExtra("ad_code");
        // Defaults to false, so the mask color is shown unless the caller asks for transparency.
        boolean isTransparent = getIntent().getBooleanExtra("is_transparent", false);
        if (AppCompatCommonUtil.isEmptyString(adCode)) {
            finish();
            return;
        }

        setContentView(R.layout.qfq_screen_pop_ad);
        findViewById(R.id.popAdRootRl).setBackgroundColor(isTransparent ? Color.TRANSPARENT : getResources().getColor(R.color.qfq_colorMask));
        adContainer = findViewById(R.id.popAdContainer);
        closeIv = findViewById(R.id.popAdCloseIv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAction();
            }
        });

        // The slot and the container use this same width, leaving 60dp of horizontal margin in
        // total. A height of 0 is passed to the slot.
        int adWidth = AppCompatDisplayUtil.getScreenWidthPixels(this) - AppCompatDisplayUtil.dip2px(this, 60);
        adSlot = new AppCompatAdSlot.Builder()
                .adCode(adCode)
                .adViewAcceptedSize(adWidth, 0)
                .build();
        // Looked up before the layout params are touched, so a code without an ad id finishes
        // without resizing or loading anything.
        adInfo = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 0);
        if (adInfo == null || AppCompatCommonUtil.isEmptyString(adInfo.getAdId())) {
            finish();
            return;
        }
        // Reassigning the params makes the container match the slot width before the ad renders
        // into it.
        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        lp.width = adWidth;
        adContainer.setLayoutParams(lp);
        loadFeedAd(adContainer);
    }

    /**
     * 广告加载失败：没有可展示的内容，关闭
     */
    @Override
    protected void onFeedAdError(int code, String message) {
        finishAction();
    }

    @Override
    protected void initCloseBtn() {
        // Enabled and visible together. onBackPressed checks isEnabled, so back presses stay
        // ignored until this runs.
        closeIv.setEnabled(true);
        closeIv.setVisibility(View.VISIBLE);
    }

    /**
     * 广告加载期间关闭按钮隐藏 3 秒
     */
    @Override
    protected void showCloseBtn() {
        closeIv.setEnabled(false);
        closeIv.setVisibility(View.INVISIBLE);
        // A 3000 ms timer with 1000 ms ticks that does nothing per tick; only onFinish matters. It
        // is kept in the base's countDownTimer so onDestroy can cancel it before it reaches a
        // destroyed view.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                initCloseBtn();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void showAnimation() {
    }

    @Override
    protected void stopAnimation() {
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the close button is hidden, or when the layout was never built,
        // so the wait cannot be skipped with the back key.
        if (closeIv != null && closeIv.isEnabled()) {
            finishAction();
        }
    }
}
