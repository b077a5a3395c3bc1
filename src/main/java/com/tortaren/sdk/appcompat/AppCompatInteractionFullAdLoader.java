/*
 * Same shape as the plain interstitial loader, except that onError also names the failing platform
 * and an optional backup platform. A caller can retry with that backup platform.
 */
package com.tortaren.sdk.appcompat;

import android.view.ViewGroup;

/**
 * 插全屏广告
 */
public interface AppCompatInteractionFullAdLoader {

    void loadInteractionFullAd(ViewGroup container, InteractionFullAdListener listener);

    void onAdDestroy();

    interface InteractionFullAdListener {
        void onAdShow();

        void onAdClicked();

        void onDismiss();

        /**
         * @param channel       加载失败的平台
         * @param backupChannel 可改用的备用平台（可能为 null）
         */
        void onError(int code, String message, String channel, String backupChannel);
    }
}
