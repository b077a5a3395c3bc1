/*
 * Shows a full-screen web page from the "url" extra that the user cannot leave with the back key,
 * and keeps it in front of the app. onCreate loads the page, wires the close button and registers
 * this activity as an application-wide lifecycle listener. While the listener is registered, each
 * newly created activity other than this one or AppCompatWebViewActivity makes it start a fresh
 * copy of itself on top. onDestroy unregisters the listener. Closing either just finishes or, when
 * "forceClose" is set, sends the user home and ends the app's processes.
 */
package com.tortaren.sdk.appcompat.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.activity.base.AppCompatBaseActivity;
import com.tortaren.sdk.appcompat.inner.AppCompatSensorsUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告。
 */
public class AppCompactAnnouncementActivity extends AppCompatBaseActivity
        implements Application.ActivityLifecycleCallbacks {

    private boolean forceClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qfq_activity_announcement);

        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            // Read before the url check so that the close handler and the tracking event see the
            // same flag.
            forceClose = intent.getBooleanExtra("forceClose", false);
            url = intent.getStringExtra("url");
            // An empty url closes the page and returns before the listener is registered and
            // before tracking.
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            }

            WebView webView = findViewById(R.id.web_view);
            webView.loadUrl(url);
        }

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at click time from the field set above.
                if (forceClose) {
                    exit();
                } else {
                    finish();
                }
            }
        });

        // 注册
        getApplication().registerActivityLifecycleCallbacks(this);

        // If the intent was null, url is still null here, and JSONObject.put with a null value
        // stores no "url" key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("forceClose", forceClose);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppCompatSensorsUtil.track("announcement_dialog", jsonObject);
    }

    private void exit() {
        // The home screen is started first so the launcher comes to the front before the processes
        // below are killed.
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_HOME);
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);

        ActivityManager manager = getSystemService(ActivityManager.class);

        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses != null && !runningAppProcesses.isEmpty()) {
                // Each listed pid is killed, including this one, and System.exit then ends the
                // current process if it is still running.
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                    android.os.Process.killProcess(info.pid);
                }
            }
        }
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate so the application stops calling back into a
        // destroyed activity.
        getApplication().unregisterActivityLifecycleCallbacks(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // 说明出现有其他页面出现在最前面，则需要将该页面前置
        if (!AppCompactAnnouncementActivity.class.getName().equals(activity.getClass().getName())
                && !AppCompatWebViewActivity.class.getName().equals(activity.getClass().getName())) {
            // Names are compared rather than instances, so any instance of the two excluded
            // classes is ignored. Excluding this class stops a loop, because each relaunch creates
            // another AppCompactAnnouncementActivity and fires this callback again. Copying the
            // current extras gives the new copy the same url and forceClose.
            Intent intent = new Intent(AppCompactAnnouncementActivity.this, AppCompactAnnouncementActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
