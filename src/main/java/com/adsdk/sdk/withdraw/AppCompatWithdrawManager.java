/*
 * Routes every withdrawal step to one replaceable IWithdrawalMethod kept in a process-wide
 * singleton. prepare and allowWithdraw create a WechatWithdrawal on first use when none was set. A
 * prepare result arrives later through notifyPrepareResult, which completes the pending prepare.
 */
package com.adsdk.sdk.withdraw;

import android.content.Context;

import com.adsdk.sdk.withdraw.wechat.WechatWithdrawal;

/**
 * 提现管理类
 */
public class AppCompatWithdrawManager {
    /**
     * Null until setWithdrawalMethod or the first prepare or allowWithdraw call. Any prepare state
     * lives inside the method object, so replacing it drops that state.
     */
    private IWithdrawalMethod withdrawalMethod;

    private AppCompatWithdrawManager() {

    }

    public static AppCompatWithdrawManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 准备提现条件，比如微信提现在授权绑定微信操作
     */
    public void prepare(Context context, IPrepareWithdrawCallback callback) {
        if (withdrawalMethod == null) {
            withdrawalMethod = new WechatWithdrawal();
        }
        withdrawalMethod.prepare(context, callback);
    }

    /**
     * 设置提现方式，默认为微信提现
     */
    public void setWithdrawalMethod(IWithdrawalMethod withdrawalMethod) {
        this.withdrawalMethod = withdrawalMethod;
    }

    /**
     * 判断是否可以提现
     */
    public void allowWithdraw(IWithdrawConditionCallback callback) {
        if (callback != null) {
            // Same lazy default as prepare, so a condition check works before anything else has
            // run.
            if (withdrawalMethod == null) {
                withdrawalMethod = new WechatWithdrawal();
            }
            withdrawalMethod.allowWithdraw(callback);
        }
    }

    /**
     * 通知准备提现操作结果
     */
    public void notifyPrepareResult(boolean isSuccess) {
        // No method is created here: without one no prepare is pending, so the result is dropped.
        if (withdrawalMethod != null) {
            withdrawalMethod.prepareFinished(isSuccess);
        }
    }

    /**
     * The holder class builds INSTANCE only on the first getInstance call, under the JVM's
     * class-initialisation guarantee.
     */
    private static class Holder {
        public static final AppCompatWithdrawManager INSTANCE = new AppCompatWithdrawManager();
    }

}
