package com.adsdk.sdk.withdraw;

/**
 * 准备提现条件结果回调，比如微信提现在授权绑定微信操作
 */
public interface IPrepareWithdrawCallback {
    /**
     * 准备提现条件操作结果
     */
    void onResult(boolean isSuccess);
}
