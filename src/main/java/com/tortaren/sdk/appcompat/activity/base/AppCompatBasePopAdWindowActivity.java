/*
 * Subclasses set mNotificationName, adSlot and adInfo, call registerListener to accept a remote
 * close, and call loadFeedAd. The base turns ad callbacks into flags and calls to its abstract
 * hooks. A stored expressCreativeMsg is sent once, on the first ad click after it is set, through
 * the same sendMessage rules as a button press. finishAction ignores repeat calls. onDestroy
 * cancels the close timer and removes the finish listener.
 */
package com.tortaren.sdk.appcompat.activity.base;

import android.os.CountDownTimer;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.tortaren.sdk.R;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.tool.AppCompatAdLoaderFactory;
import com.tortaren.sdk.appcompat.tool.AppCompatNotifyMessageManager;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;

/**
 * 弹窗（带信息流广告）的基类。
 * <p>
 * 通信协议：弹窗以 md5(fromUrl) 为名（mNotificationName）把按钮的 data、"close" 或 "inherit"
 * 发给打开它的一方（AppCompatDialogManagerImp、showPopWindow 的监听或 H5 页面）；
 * 收到 "notification_popwindow_finish" + mNotificationName 的消息时关闭自己。
 * "close" 与 "inherit" 发出后弹窗自行关闭，其它按钮数据由接收方决定何时关闭。
 */
public abstract class AppCompatBasePopAdWindowActivity extends AppCompatActivity {

    /**
     * Prepended to the notification name so the channel this window listens on differs from the
     * one it sends on.
     */
    private static final String FINISH_PREFIX = "notification_popwindow_finish";

    protected String mNotificationName;
    protected AppCompatAdSlot adSlot;
    protected AppCompatAdInfo adInfo;
    /**
     * 广告位的原生样式，0 为普通样式
     */
    protected int originalityStyle;
    /**
     * 用户自己点过广告
     */
    protected boolean hasUserClickAd;
    protected boolean isMissClick;
    /**
     * 广告已展示
     */
    protected boolean isAdRendered;
    /**
     * 广告展示后待发送的按钮消息，用户点击广告后发出
     */
    protected String expressCreativeMsg;
    /**
     * 关闭按钮倒计时
     */
    protected CountDownTimer countDownTimer;

    /**
     * Holds the exact key that was added, so onDestroy removes that listener even if
     * mNotificationName changes later.
     */
    private String registeredName;
    /**
     * Set once a close or inherit message has gone out. It blocks a second one, so the receiver
     * sees at most one closing message per window.
     */
    private boolean messageClosed;

    /**
     * 广告展示时的动画
     */
    protected abstract void showAnimation();

    protected abstract void stopAnimation();

    /**
     * 没有广告可展示时的关闭按钮状态
     */
    protected abstract void initCloseBtn();

    /**
     * 广告加载时关闭按钮的倒计时
     */
    protected abstract void showCloseBtn();

    /**
     * 监听关闭指令
     */
    protected void registerListener() {
        // With no name there is no channel to listen on.
        if (AppCompatCommonUtil.isEmptyString(mNotificationName)) {
            return;
        }
        registeredName = FINISH_PREFIX + mNotificationName;
        AppCompatNotifyMessageManager.getInstance().addListener(registeredName, new AppCompatNotifyMessageManager.QfqNotifyMessageListener() {
            @Override
            public void receiveMessage(String message) {
                // The listener may be called off the main thread, so finishing is posted to the UI
                // thread; the message text itself is ignored.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishAction();
                    }
                });
            }
        });
    }

    /**
     * 把消息发给打开弹窗的一方。"close"、"inherit" 或没有接收方时关闭弹窗。
     */
    protected void sendMessage(String message) {
        // Without a name the message has nowhere to go, so any message closes the window.
        if (AppCompatCommonUtil.isEmptyString(mNotificationName)) {
            finishAction();
            return;
        }
        // Example: sending "close" twice sends and finishes once, while a button's data string is
        // sent on every call and leaves the window open.
        boolean close = "close".equals(message) || "inherit".equals(message);
        if (close) {
            if (messageClosed) {
                return;
            }
            messageClosed = true;
        }
        // Sent before finishing so the receiver still gets the choice as the window closes.
        AppCompatNotifyMessageManager.getInstance().sendNotifyMessage(mNotificationName, message);
        if (close) {
            finishAction();
        }
    }

    /**
     * 用 adSlot、adInfo 加载信息流广告到容器
     */
    protected void loadFeedAd(ViewGroup container) {
        // A null loader skips the close-button countdown and goes straight to the error hook.
        AppCompatFeedAdLoader loader = AppCompatAdLoaderFactory.buildFeedAdLoader(adSlot, adInfo, this);
        if (loader == null) {
            onFeedAdError(-1, "no feed ad loader");
            return;
        }
        // Started before the load call so the countdown covers the whole loading time.
        showCloseBtn();
        loader.loadFeedAd(container, new AppCompatFeedAdLoader.FeedAdListener() {
            @Override
            public void onAdShow() {
                isAdRendered = true;
            }

            @Override
            public void onAdClicked() {
                hasUserClickAd = true;
                if (!AppCompatCommonUtil.isEmptyString(expressCreativeMsg)) {
                    // Cleared before sending, so a second click sends nothing. If the stored
                    // message is close or inherit, sending it also closes the window.
                    String msg = expressCreativeMsg;
                    expressCreativeMsg = null;
                    sendMessage(msg);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Loader errors use the same hook as the missing-loader case.
                onFeedAdError(code, message);
            }
        });
    }

    /**
     * 广告加载失败或无法加载
     */
    protected void onFeedAdError(int code, String message) {
        // By default this shows the close button; AppCompatPopAdActivity overrides it to close the
        // window instead.
        initCloseBtn();
    }

    protected void finishAction() {
        // Makes repeat calls harmless, for example a remote close arriving after the user has
        // already pressed close.
        if (isFinishing()) {
            return;
        }
        finish();
        overridePendingTransition(R.anim.qfq_alpha_in, R.anim.qfq_alpha_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation starts on every resume and stops on every pause.
        showAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from reaching the close button after the window is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (registeredName != null) {
            // The anonymous listener holds this activity, so removing it keeps the manager from
            // reaching the activity after destroy.
            AppCompatNotifyMessageManager.getInstance().removeListener(registeredName);
            registeredName = null;
        }
        super.onDestroy();
    }
}
