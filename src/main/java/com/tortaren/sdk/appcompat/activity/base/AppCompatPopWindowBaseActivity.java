/*
 * Shows a pop-up screen built from an AppCompatPopWindowModel read from the launching Intent, and
 * finishes at once if that extra is missing or unreadable. onCreate runs a fixed sequence: set the
 * subclass layout, bind the shared view ids, fill the texts and top button, then try to load a
 * feed ad. Subclasses that override initContent can therefore rely on the views and the model
 * being ready. Both buttons report through sendMessage, sending "close" when no data is
 * configured. initCloseBtn enables the close button at once, while showCloseBtn holds it disabled
 * behind a countdown.
 */
package com.tortaren.sdk.appcompat.activity.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.deliver.AppCompatPopWindowModel;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatMD5Util;

/**
 * AppCompatPopWindowModel 弹窗（广告弹窗、红包弹窗、H5 弹出页）的公共部分：
 * 标题、文案、按钮、关闭按钮和信息流广告。布局使用同一组 id。
 */
public abstract class AppCompatPopWindowBaseActivity extends AppCompatBasePopAdWindowActivity implements View.OnClickListener {
    /**
     * Set once in onCreate. Every method that runs after the null check there dereferences it
     * without checking again.
     */
    protected AppCompatPopWindowModel model;
    protected TextView titleTv;
    protected TextView text1Tv;
    protected TextView text2Tv;
    protected TextView buttonTv;
    protected View closeIv;
    protected ViewGroup adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests the fade-in and fade-out transition animations for this activity.
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);

        // The read and the cast share one try, so a missing extra or one of the wrong type becomes
        // null and the activity finishes instead of crashing.
        try {
            model = (AppCompatPopWindowModel) getIntent().getSerializableExtra("ext_popwindow_model");
        } catch (Exception e) {
            model = null;
        }
        if (model == null) {
            finish();
            return;
        }
        // The inherited mNotificationName becomes the MD5 of the source URL only when one is
        // present; otherwise its inherited value is left unchanged.
        if (!AppCompatCommonUtil.isEmptyString(model.fromUrl)) {
            mNotificationName = AppCompatMD5Util.md5(model.fromUrl);
        }

        // The order matters: the layout must exist before initView looks up ids, initContent
        // writes into those views, and initAd needs adContainer and may touch closeIv.
        setContentView(getContentView());
        initView();
        registerListener();
        initContent();
        initAd();
    }

    /**
     * 布局
     */
    protected abstract int getContentView();

    /**
     * 广告宽度（dp）
     */
    protected int getAdWidth() {
        // The value is in dp; initAd converts it to px once and uses the result for both the slot
        // width and the container width. Subclasses override it for other layouts.
        return 280;
    }

    /**
     * Every layout from getContentView must contain popWindowBtnTv and popWindowCloseIv, because
     * both are used here without a null check. The text views are checked later in setTextOrHide.
     */
    private void initView() {
        titleTv = findViewById(R.id.popWindowTitleTv);
        text1Tv = findViewById(R.id.popWindowText1Tv);
        text2Tv = findViewById(R.id.popWindowText2Tv);
        buttonTv = findViewById(R.id.popWindowBtnTv);
        closeIv = findViewById(R.id.popWindowCloseIv);
        adContainer = findViewById(R.id.popWindowAdContainer);

        buttonTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    /**
     * The top button is shown only when it has non-empty text. If not, it becomes GONE, which also
     * keeps showAnimation from animating it.
     */
    protected void initContent() {
        setTextOrHide(titleTv, model.title);
        setTextOrHide(text1Tv, model.text1);
        setTextOrHide(text2Tv, model.text2);

        if (model.topButtonInfo != null && !AppCompatCommonUtil.isEmptyString(model.topButtonInfo.text)) {
            buttonTv.setText(model.topButtonInfo.text);
            if (model.topButtonInfo.isVideo == 1) {
                Drawable drawable = getResources().getDrawable(R.drawable.qfq_pack_video_icon);
                int size = AppCompatDisplayUtil.dip2px(this, 18);
                // setCompoundDrawables uses the drawable's bounds as they are, so without this
                // call the icon would be drawn at zero size; the bounds are an 18 dp square.
                drawable.setBounds(0, 0, size, size);
                buttonTv.setCompoundDrawables(drawable, null, null, null);
                buttonTv.setCompoundDrawablePadding(AppCompatDisplayUtil.dip2px(this, 8));
            }
        } else {
            buttonTv.setVisibility(View.GONE);
        }
    }

    /**
     * A null view is tolerated so a layout may leave out the title or text views. Non-empty text
     * also forces VISIBLE, so a view hidden in XML appears.
     */
    private void setTextOrHide(TextView tv, String text) {
        if (tv == null) {
            return;
        }
        if (AppCompatCommonUtil.isEmptyString(text)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two early exits make the close button usable at once: an empty adCode, or no ad info or no
     * ad id for that code. Otherwise the slot gets the px width and height 0, and the container is
     * matched to that same width before loading.
     */
    private void initAd() {
        if (AppCompatCommonUtil.isEmptyString(model.adCode)) {
            initCloseBtn();
            return;
        }
        int adWidth = AppCompatDisplayUtil.dip2px(this, getAdWidth());
        adSlot = new AppCompatAdSlot.Builder()
                .adCode(model.adCode)
                .adViewAcceptedSize(adWidth, 0)
                .build();
        adInfo = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 0);
        if (adInfo == null || AppCompatCommonUtil.isEmptyString(adInfo.getAdId())) {
            initCloseBtn();
            return;
        }
        if (!AppCompatCommonUtil.isEmptyString(adInfo.getChannel())) {
            originalityStyle = AppCompatAdUtil.getOriginalityStyle(model.adCode, adInfo.getChannel());
        }
        // Only the width is overridden; the container's height stays as the layout defines it.
        ViewGroup.LayoutParams lp = adContainer.getLayoutParams();
        lp.width = adWidth;
        adContainer.setLayoutParams(lp);
        loadFeedAd(adContainer);
    }

    /**
     * Clicks on any other view are ignored. A missing button info object and empty data both fall
     * back to "close".
     */
    @Override
    public void onClick(View v) {
        if (v == buttonTv) {
            String data = model.topButtonInfo != null ? model.topButtonInfo.data : null;
            sendMessage(AppCompatCommonUtil.isEmptyString(data) ? "close" : data);
        } else if (v == closeIv) {
            String data = model.closeButton != null ? model.closeButton.data : null;
            sendMessage(AppCompatCommonUtil.isEmptyString(data) ? "close" : data);
        }
    }

    /**
     * super is not called, so the default back-key finish never happens.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键，只能通过按钮关闭
    }

    /**
     * 没有广告时关闭按钮直接可用
     */
    @Override
    protected void initCloseBtn() {
        // Cancelling the pending countdown stops its onFinish from firing later and changing the
        // button again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        closeIv.setEnabled(true);
        closeIv.setVisibility(View.VISIBLE);
    }

    /**
     * 广告加载时关闭按钮等待 closeButton.time 秒（默认 3 秒）后可用；
     * closeButton.visible 为 1 时等待期间也显示
     */
    @Override
    protected void showCloseBtn() {
        // Example: time 5 gives a timer of 5 * 1000L = 5000 ms, with the long literal keeping the
        // product in long. INVISIBLE rather than GONE keeps the button's space, so the layout does
        // not shift when it appears.
        int time = model.closeButton != null && model.closeButton.time > 0 ? model.closeButton.time : 3;
        final boolean visible = model.closeButton != null && model.closeButton.visible == 1;
        closeIv.setEnabled(false);
        closeIv.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Stored in the inherited field so initCloseBtn can cancel it. onTick is empty, and only
        // onFinish changes the button.
        countDownTimer = new CountDownTimer(time * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                closeIv.setEnabled(true);
                closeIv.setVisibility(View.VISIBLE);
            }
        };
        countDownTimer.start();
    }

    /**
     * 按钮呼吸动画
     */
    @Override
    protected void showAnimation() {
        if (buttonTv != null && buttonTv.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.qfq_breathe_anim);
            buttonTv.startAnimation(animation);
        }
    }

    @Override
    protected void stopAnimation() {
        // buttonTv stays null when onCreate finished early for a missing model, which is why the
        // check is needed.
        if (buttonTv != null) {
            buttonTv.clearAnimation();
        }
    }
}
