package com.adsdk.sdk.withdraw;

import android.content.Context;

/**
 * 提现方式
 */
public interface IWithdrawalMethod {
    /**
     * 准备提现条件，比如微信提现在授权绑定微信操作
     */
    void prepare(Context context, IPrepareWithdrawCallback callback);

    /**
     * 准备提现结果
     */
    void prepareFinished(boolean isSuccess);

    /**
     * 判断是否可提现
     */
    void allowWithdraw(IWithdrawConditionCallback callback);
}
