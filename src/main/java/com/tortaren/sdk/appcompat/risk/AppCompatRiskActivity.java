/*
 * Shows a full-screen risk notice for a given risk type and, when the quit flag is set, sends the
 * user to the home screen and ends the app's processes once the screen finishes. Each static
 * checkFrom* entry point goes through open, which puts the type, tip text, feed flag, quit flag
 * and a per-install error code kept in MMKV into the intent. onCreate reads these back, tracks a
 * "risk_dialog" event, fills the views and may load a feed ad. While the screen is alive, it
 * watches every activity the application creates and reopens itself with the cache type for any
 * activity other than itself or the web view screen.
 */
package com.tortaren.sdk.appcompat.risk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatAdSdk;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.activity.AppCompatWebViewActivity;
import com.tortaren.sdk.appcompat.activity.base.AppCompatBaseActivity;
import com.tortaren.sdk.appcompat.inner.AppCompatInnerEventUtil;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.utils.AppCompatConstantUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class AppCompatRiskActivity extends AppCompatBaseActivity implements Application.ActivityLifecycleCallbacks {
    /**
     * Type codes carried in the "TYPE" extra. There is no code 6. Type 0, which is the default
     * when the extra is missing, makes onCreate finish at once.
     */
    private static final int ERROR_CODE_ALI = 1;
    private static final int ERROR_CODE_AD_DISPLAY = 2;
    private static final int ERROR_CODE_AD_CLICK = 3;
    private static final int ERROR_CODE_AD_CTR = 4;
    private static final int ERROR_CODE_ECPM = 5;
    private static final int ERROR_CODE_CACHE = 7;
    private static final int ERROR_CODE_REMOTE = 8;
    private static final int ERROR_CODE_TODAY = 9;
    private static final int ERROR_CODE_AD_CLICK_MANY_TIMES = 10;

    /**
     * These defaults hold when the intent is null. Because quit starts as true, finish exits the
     * app unless a caller passed false.
     */
    private boolean showFeed = true;
    private String tips, errorCode;
    private int type;
    private boolean quit = true;

    /**
     * This is the only entry point that asks for the feed ad; every other one passes false.
     */
    public static void checkFromAli(Context context) {
        open(context, true, null, ERROR_CODE_ALI);
    }

    public static void checkFromAdDisplay(Context context) {
        open(context, false, null, ERROR_CODE_AD_DISPLAY);
    }

    public static void checkFromAdClick(Context context) {
        open(context, false, null, ERROR_CODE_AD_CLICK);
    }

    public static void checkFromAdCtr(Context context) {
        open(context, false, null, ERROR_CODE_AD_CTR);
    }

    public static void checkFromEcpm(Context context) {
        open(context, false, null, ERROR_CODE_ECPM);
    }

    public static void checkFromCache(Context context) {
        open(context, false, null, ERROR_CODE_CACHE);
    }

    public static void checkFromRemote(Context context) {
        open(context, false, null, ERROR_CODE_REMOTE);
    }

    public static void checkFromToday(Context context) {
        open(context, false, "【健康系统】您今日的游戏时间已经很长了，为了您的身心健康，请合理安排游戏时间，更多奖励等您明日来领哦。", ERROR_CODE_TODAY);
    }

    /**
     * This is the only entry point that passes quit as false. The feedback link is hidden, and
     * finishing only closes this screen without exiting the app.
     */
    public static void checkFromClickManyTimes(Context context) {
        open(context, false, "点击太频繁，请歇一会吧！", ERROR_CODE_AD_CLICK_MANY_TIMES, false);
    }

    /**
     * Sets quit to true, so every entry point except checkFromClickManyTimes ends the app when the
     * screen finishes.
     */
    private static void open(Context context, boolean showFeed, String tips, int type) {
        open(context, showFeed, tips, type, true);
    }

    private static void open(Context context, boolean showFeed, String tips, int type, boolean quit) {
        // A null context makes the call do nothing, with no error.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AppCompatRiskActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context passed by onActivityCreated.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("SHOW_FEED", showFeed);
        intent.putExtra("TIPS", tips);
        intent.putExtra("TYPE", type);
        // The code is made once as a random UUID and stored under "RISK_ERR_CODE". Every later
        // launch on this install shows the same code until MMKV storage is cleared.
        String errCode = MMKV.defaultMMKV().decodeString("RISK_ERR_CODE");
        if (TextUtils.isEmpty(errCode)) {
            errCode = UUID.randomUUID().toString();
            MMKV.defaultMMKV().encode("RISK_ERR_CODE", errCode);
        }
        intent.putExtra("ERR_CODE", errCode);
        intent.putExtra("QUIT", quit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_activity_risk);
        Intent data = getIntent();
        if (null != data) {
            showFeed = data.getBooleanExtra("SHOW_FEED", true);
            tips = data.getStringExtra("TIPS");
            errorCode = data.getStringExtra("ERR_CODE");
            type = data.getIntExtra("TYPE", 0);
            quit = data.getBooleanExtra("QUIT", true);
        }
        // A null or empty tip, as from every entry point that passes null, falls back to the fixed
        // generic text.
        if (TextUtils.isEmpty(tips)) {
            tips = "系统检测异常用户";
        }

        JSONObject properties = new JSONObject();
        // Any exception while filling the properties is swallowed, so the event is still tracked
        // with whatever fields were put before the failure.
        try {
            properties.put("device_key", MMKV.defaultMMKV().decodeString("risk_device_key"));
            properties.put("risk_code", errorCode);
            properties.put("risk_type", type);
            properties.put("risk_desc", getRiskTypeDesc(type));
        } catch (Exception ignored) {
        }
        AppCompatSensorsUtil.track("risk_dialog", properties);

        // The action button only calls finish, and the overridden finish leaves the app when quit
        // is set.
        findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTips = findViewById(R.id.tv_tips);
        tvTips.setText(tips);

        if (showFeed) {
            // The ad width is the screen width minus 76dp, with height 0. For example, if
            // dip2px(76) gives 228 on a screen 1080 pixels wide, the slot asks for 852 pixels.
            int windowWidth = AppCompatDisplayUtil.getScreenWidthPixels(this);
            AppCompatAdSlot slot = new AppCompatAdSlot.Builder()
                    .adCode("risk_feed")
                    .adViewAcceptedSize(windowWidth - AppCompatDisplayUtil.dip2px(this, 76), 0)
                    .userId(AppCompatInnerEventUtil.getMemberId())
                    .build();
            // When no loader is created, no ad is shown. The listener ignores show, click and
            // error outcomes, so a failed load leaves the container as it was.
            AppCompatFeedAdLoader feedAdLoader = AppCompatAdSdk.getAdManager().createFeedAdLoader(slot, this);
            if (null != feedAdLoader) {
                feedAdLoader.loadFeedAd(findViewById(R.id.ad_container), new AppCompatFeedAdLoader.FeedAdListener() {
                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                }, false);
            }
        }

        TextView info = findViewById(R.id.tv_info);
        // The text shows the type and the stored code joined by a dash, for example "2-" followed
        // by the UUID.
        info.setText("异常信息：" + type + "-" + errorCode);

        TextView tv_feedback = findViewById(R.id.tv_feedback);
        // The feedback link is hidden when quit is false. It still gets a click listener, which
        // cannot fire while the link is gone.
        if (!quit) {
            tv_feedback.setVisibility(View.GONE);
        }
        tv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatInnerEventUtil.openWebModuleWithType(0,
                        AppCompatConstantUtil.REWARD_HOME_URL + "page/help/feedbacklist",
                    "{\"toolbar\":{\"toolbarBgColor\":\"#ee4235\",\"title\":\"联系客服\"},\"statusbar\":{\"isPenetrable\":false},\"buttonInfo\":{\"hasBack\":true,\"hasPullToRefresh\":false,\"hasRefresh\":true,\"hasClose\":true,\"hasInterceptBackBtn\":false}}",
                    AppCompatRiskActivity.this);
            }
        });
        // Registered here and unregistered in onDestroy. From this point on, each new activity in
        // the application triggers checkFromCache.
        getApplication().registerActivityLifecycleCallbacks(this);
        // Type 0 means there was no intent or no TYPE extra. Since quit then defaults to true,
        // finish here also exits the app.
        if (type == 0) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish path runs this sequence, including the action button and the type 0 case.
        super.finish();
        if (quit) {
            // The home screen is launched before the processes are killed, so the user ends up on
            // the launcher instead of a blank task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            ActivityManager am = getSystemService(ActivityManager.class);
            if (am != null) {
                // Each process listed by getRunningAppProcesses is killed, and that can include
                // the current one. System.exit ends the current process when the list is null or
                // empty, or when the loop returns.
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                if (appProcesses != null && !appProcesses.isEmpty()) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        Process.killProcess(appProcess.pid);
                    }
                }
            }
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so a destroyed screen no longer relaunches the risk
        // notice.
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // Classes are compared by name. This screen and the web view screen are left out, so
        // opening the feedback page or a new risk screen does not start another risk screen in a
        // chain.
        if (!AppCompatRiskActivity.class.getName().equals(activity.getClass().getName())
                && !AppCompatWebViewActivity.class.getName().equals(activity.getClass().getName())) {
            // Uses the config manager's context instead of the new activity. When that context is
            // not an Activity, open adds FLAG_ACTIVITY_NEW_TASK.
            checkFromCache(AppCompatConfigManager.getInstance().getContext());
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }

    /**
     * Gives the description sent as "risk_desc". Any code not listed, including 0, returns null.
     */
    private String getRiskTypeDesc(int type) {
        switch (type) {
            case ERROR_CODE_ALI:
                return "阿里盾检测有风险";
            case ERROR_CODE_AD_DISPLAY:
                return "广告展示次数过多";
            case ERROR_CODE_AD_CLICK:
                return "广告点击次数过多";
            case ERROR_CODE_AD_CTR:
                return "点击率过高";
            case ERROR_CODE_ECPM:
                return "高频出现高ecpm值";
            case ERROR_CODE_CACHE:
                return "本地检测有风险";
            case ERROR_CODE_REMOTE:
                return "接口检测有风险";
            case ERROR_CODE_TODAY:
                return "今日广告展示次数到达上限";
            case ERROR_CODE_AD_CLICK_MANY_TIMES:
                return "同一个广告点击次数过多";
        }
        return null;
    }
}
