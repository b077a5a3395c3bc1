package com.adsdk.sdk.withdraw;

/**
 * 判断是否可以提现的回调
 */
public interface IWithdrawConditionCallback {
    /**
     * 是否允许提现
     */
    void onResult(boolean allowWithdraw);
}
