// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a splash ad. Its view is a placeholder
// with a "跳过 N" control; once the view is in a window it reports the show and counts down
// StandIn.SPLASH_SECONDS seconds, then reports time-over; tapping skip first reports skip instead.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {

    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final Context context;
    private final String codeId;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private FrameLayout view;

    TTSplashAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public View getSplashView() {
        if (view == null) {
            view = StandIn.placeholder(context, codeId, v -> {
                if (listener != null) {
                    listener.onAdClicked(v, INTERACTION_TYPE_BROWSER);
                }
            });
            final StandIn.Countdown[] countdown = new StandIn.Countdown[1];
            countdown[0] = new StandIn.Countdown(StandIn.corner(view, "", v -> {
                if (countdown[0].stop() && listener != null) {
                    listener.onAdSkip();
                }
            }), () -> {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            });
            StandIn.whenShown(view, () -> {
                if (listener != null) {
                    listener.onAdShow(view, INTERACTION_TYPE_BROWSER);
                }
                countdown[0].start();
            });
        }
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }
}
