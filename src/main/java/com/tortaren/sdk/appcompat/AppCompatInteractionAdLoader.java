/*
 * Declares an interstitial loader that renders into a container and reports show, click, dismiss
 * and error; onAdDestroy is its teardown call.
 */
package com.tortaren.sdk.appcompat;

import android.view.ViewGroup;

/**
 * 插屏广告
 */
public interface AppCompatInteractionAdLoader {

    void loadInteractionAd(ViewGroup container, InteractionAdListener listener);

    void onAdDestroy();

    interface InteractionAdListener {
        void onAdShow();

        void onAdClicked();

        void onDismiss();

        void onError(int code, String message);
    }
}
