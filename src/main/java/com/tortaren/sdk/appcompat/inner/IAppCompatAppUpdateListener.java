/*
 * Callback that receives the app update information when a check completes.
 */
package com.tortaren.sdk.appcompat.inner;

import com.tortaren.sdk.appcompat.inner.entities.AppCompatUpdateInfoModel;

/**
 * 版本更新回调
 */
public interface IAppCompatAppUpdateListener {

    void checkUpdateInfo(AppCompatUpdateInfoModel updateInfo);
}
