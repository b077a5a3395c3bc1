/*
 * Shows a dialog-style page with a feed ad for the ad code in the "codeId" extra. onCreate sizes
 * the layout from the screen width, builds the ad slot, looks up the ad info and asks a loader
 * chosen by channel to render the ad into adIvLayout. The close button starts disabled, and a
 * four-second countdown, started when the ad shows or fails to load, enables it. Tapping the get
 * button closes the page one second later, and the back key is ignored.
 */
package com.tortaren.sdk.appcompat.activity;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.activity.base.AppCompatBaseActivity;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjFeedAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

public class AppCompatPageAdActivity extends AppCompatBaseActivity implements View.OnClickListener{
    private Context context = this;
    private RelativeLayout redpackRl;
    private TextView adDownTv;
    private ImageView adIv;
    private TextView adContent, countDownTv;
    private ImageView adGet,adDefaultIv,countdownIv;
    private RelativeLayout closeBtnRl;
    /**
     * Both are filled in initData and read by createFeedLoader, so initData must run before
     * loadFeedAd.
     */
    protected AppCompatAdSlot adSlot;
    protected AppCompatAdInfo adInfo;
    private FrameLayout adIvLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the layout is inflated so that the page fades in.
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_activity_page_ad_layout);
        initLayout();
        // A missing extra gives a null code, which is passed on to the slot unchanged.
        String codeId = getIntent().getStringExtra("codeId");
        initData(codeId);
        loadFeedAd(adIvLayout);
    }

    private void initData(String codeId) {
        // The accepted ad width is the screen width less a 110 dp margin converted to pixels.
        int w = AppCompatDisplayUtil.getScreenWidthPixels(context) - AppCompatDisplayUtil.dip2px(context, 110);
        adSlot = new AppCompatAdSlot.Builder().adCode(codeId).adViewAcceptedSize(w, 0).build();
        adInfo = AppCompatAdUtil.getAdInfo(adSlot.getAdCode(), 0);
        if (adInfo == null) {
            // finish() only schedules the close. onCreate still calls loadFeedAd, which finds
            // adInfo null, gets no loader and finishes again.
            finish();
        }
    }

    private void initLayout() {
        redpackRl = findViewById(R.id.redpackRl);
        adDownTv =  findViewById(R.id.adDownTv);
        adIv = findViewById(R.id.adIv);
        adIvLayout = findViewById(R.id.adIvLayout);
        adContent = findViewById(R.id.adContent);
        adGet = findViewById(R.id.adGet);
        adDefaultIv = findViewById(R.id.adDefaultIv);
        closeBtnRl = findViewById(R.id.closeBtnRl);
        countdownIv = findViewById(R.id.countdownIv);
        countDownTv = findViewById(R.id.countDownTv);

        adGet.setOnClickListener(this);
        closeBtnRl.setOnClickListener(this);

        // Stays disabled until the countdown reaches its last tick or onFinish.
        closeBtnRl.setEnabled(false);

        ViewGroup.LayoutParams lp = redpackRl.getLayoutParams();
        // On a 1080 px wide screen the card is (int)(1080 * 0.8133) = 878 px wide and (int)(878 *
        // 1.2623) = 1108 px tall.
        lp.width = (int) (AppCompatDisplayUtil.getScreenWidthPixels(this) * 0.8133333333333334);
        lp.height = (int) (lp.width * 1.2622950819672132);
        redpackRl.setLayoutParams(lp);

        ViewGroup.LayoutParams adIvlp = adIv.getLayoutParams();
        // On a 1080 px wide screen this gives (int)(1080 * 0.7173) = 774 px.
        adIvlp.width =  (int) (AppCompatDisplayUtil.getScreenWidthPixels(this) * 0.7173333333333334);
        // The height is 0.539 times the image width. For example, 774 * 0.539 = 417.
        adIvlp.height = (int) (adIvlp.width * 0.5390334572490706);
        adIv.setLayoutParams(adIvlp);


        startGetAnim();
    }

    private void startGetAnim() {
        // The cast requires the drawable resource to be a frame animation, otherwise a
        // ClassCastException is thrown here.
        AnimationDrawable anim= (AnimationDrawable) getResources().getDrawable(R.drawable.qfq_page_ad_get_anim);
        adGet.setImageDrawable(anim);
        anim.start();
    }

    private void loadFeedAd(ViewGroup feedAdContainer) {
        AppCompatFeedAdLoader loader = createFeedLoader(adSlot);
        // 针对该广告是自渲染广告的，需要判断使用什么loader进行加载
        if (loader == null) {
            finish();
            return;
        }
        loader.loadFeedAd(feedAdContainer, new AppCompatFeedAdLoader.FeedAdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdShow() {
                // The countdown starts only once the ad has rendered, so the close button unlocks
                // four seconds after display.
                countDownTimer.start();
            }

            @Override
            public void onError(int code, String message) {
                // A load error also starts the countdown, so the page can still be closed when no
                // ad appears.
                countDownTimer.start();
            }
        });
    }

    private AppCompatFeedAdLoader createFeedLoader(AppCompatAdSlot adSlot) {
          if (adInfo != null) {
            String channel = adInfo.getChannel();
            // Only the "csj" channel yields a loader; every other channel returns null and the
            // page finishes.
            if (channel.equals("csj")) {
                return new AppCompatCsjFeedAdLoader(adSlot, adInfo, this);
            }
        }

        return null;
    }



    /**
     * Built when the field is initialised, before onCreate, but it only touches the views once
     * start() is called after initLayout.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // The cast applies before the division, so 2950 ms left shows "2", and a final tick
            // under 1000 ms gives 0 and takes the else branch.
            int time = (int) millisUntilFinished / 1000;
            if (time > 0) {
                countDownTv.setText( time + "");
                countdownIv.setVisibility(View.GONE);
            } else {
                countDownTv.setText("");
                countdownIv.setVisibility(View.VISIBLE);
                // Enabling on the zero tick and again in onFinish ensures close unlocks even if
                // the zero tick never comes.
                closeBtnRl.setEnabled(true);
            }
        }

        @Override
        public void onFinish() {
            countDownTv.setText("");
            countdownIv.setVisibility(View.VISIBLE);
            closeBtnRl.setEnabled(true);
        }

    };

    private void creativeClick() {
        try {
            int w = adIvLayout.getMeasuredWidth();
            int h = adIvLayout.getMeasuredHeight();

            int[] location = new int[2];
            adIvLayout.getLocationOnScreen(location);

        } catch (Exception e) {
            // 测量失败也照常延迟关闭
        } finally {
            // Placed in finally so that the delayed close runs even if measuring the layout
            // throws. The Handler binds to the looper of the calling thread, the main thread for a
            // click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeBtnRl) {
            closeAction();
        } else if (view.getId() == R.id.adGet) {
            creativeClick();
        }
    }

    private void closeAction() {
        finish();
        // Called after finish so the fade applies to the exit transition.
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating views after the activity is gone.
        countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
