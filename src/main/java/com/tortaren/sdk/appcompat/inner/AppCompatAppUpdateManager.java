/*
 * Declares one call that checks app update information and reports it.
 */
package com.tortaren.sdk.appcompat.inner;

public interface AppCompatAppUpdateManager {

    /**
     * 检测app跟新信息
     */
    void checkAppUpdateInfo(IAppCompatAppUpdateListener updateListener);
}
