/*
 * Loads and shows TopOn interstitial ads for the interaction slot. An AppCompatAdCacheTrigger
 * handles preload and load, with this loader as its delegate. loadAdAsync creates an
 * ATInterstitial, starts its load and reports readiness or an error through the trigger's
 * callback. showAd attaches a display listener and shows the ad on the activity. That listener
 * passes show, click, dismiss and video-error events to the caller's InteractionAdListener,
 * records shows and clicks through AppCompatSqliteManager, and fills the shared reporter for the
 * "top_un" channel. Unlike the full-screen loader, it shows no loading indicator.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatInteractionAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatLogUtil;

public class AppCompatTopOnInteractionAdCacheAbleLoader extends
        AppCompatBaseAdLoader implements AppCompatInteractionAdLoader,
        AppCompatAdCacheAbleLoader,
        AppCompatAdCacheTrigger.Delegate<ATInterstitial, AppCompatInteractionAdLoader.InteractionAdListener> {

    /**
     * One trigger per loader, built from the channel, the value 3 and the ad id; both preloadAd
     * and loadInteractionAd go through it.
     */
    private AppCompatAdCacheTrigger cacheLoader;

    /**
     * Holds the interstitial from the latest loadAdAsync call; the load listener checks this
     * field's current value when it fires.
     */
    ATInterstitial interstitialAd;

    public AppCompatTopOnInteractionAdCacheAbleLoader(AppCompatAdSlot slot, AppCompatAdInfo info, Activity activity) {
        super(slot, info, activity, false);
        // The base-class reporter is created here so deployReporter can later add platform, code
        // id and ecpm to it.
        reporter = AppCompatEventReporter.create(slot,
                3, getAdInfo());
        String platform = getAdInfo().getChannel();
        String codeId = getAdInfo().getAdId();
        // A null ad id becomes an empty string before it is handed to the trigger.
        if (codeId == null)
            codeId = "";
        cacheLoader = new AppCompatAdCacheTrigger<ATInterstitial, InteractionAdListener>(
                platform, 3, codeId);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        // Preload and load use the same trigger and delegate and differ only in the listener
        // passed.
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void loadInteractionAd(ViewGroup container, final InteractionAdListener iListener) {
        cacheLoader.trigger(this, iListener);
    }

    @Override
    public void showAd(ATInterstitial object, AppCompatInteractionAdLoader.InteractionAdListener listener) {
        // A null or not-ready ad is not shown; the caller receives onError through onLoadError
        // instead.
        if (object != null && object.isAdReady()) {
            // The display listener replaces the load listener before show, so display events reach
            // this caller.
            object.setAdListener(getATInterstitialExListener(listener));
            object.show(getActivity());
        } else {
            onLoadError(AppCompatExceptionConfig.INTERACTION_TOPON_ONERROR, "ATInterstitial is not isReady", listener);
        }
    }

    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<ATInterstitial> callback) {
        // A new ATInterstitial is created for each call, bound to the activity and the configured
        // ad id.
        interstitialAd = new ATInterstitial(getActivity(), getAdInfo().getAdId());
        interstitialAd.setAdListener(new ATInterstitialExListener() {
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (callback != null) {
                    // The error text is formatted as errCode:<code>,errMsg:<full info> before it
                    // is handed to the callback.
                    String errorMsg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                    callback.error(AppCompatExceptionConfig.INTERACTION_TOPON_ONERROR, errorMsg);
                }
            }

            @Override
            public void onInterstitialAdLoaded() {
                AppCompatLogUtil.i("InteractionAd_TAG", "onInterstitialAdLoaded");
                // Success requires the field's instance to report ready; otherwise the callback
                // gets an error. A null callback is skipped on both paths.
                if (interstitialAd != null && interstitialAd.isAdReady()) {
                    if(callback!=null){
                        callback.success(getAdInfo().getAdId(), interstitialAd);
                    }
                } else {
                    if (callback != null) {
                        callback.error(AppCompatExceptionConfig.INTERACTION_TOPON_ONERROR, "QFQInteractionAd Not Ready Error");
                    }
                }
            }

            // Display-time events are ignored during loading, because showAd installs its own
            // listener for them.
            @Override
            public void onInterstitialAdVideoError(AdError adError) {
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
            }
        });
        // The listener was set above, so load results always reach it.
        interstitialAd.load();
    }

    @Override
    public void onLoadError(int err, String msg, InteractionAdListener listener) {
        // Records an onError event and forwards the message with INTERACTION_TOPON_ONERROR as the
        // code.
        uploadEvent("QFQInteractionAd", "onError", msg);
        if (listener != null) {
            listener.onError(AppCompatExceptionConfig.INTERACTION_TOPON_ONERROR, msg);
        }
    }

    /**
     * Builds a display listener bound to one caller; the load events are left empty because
     * loading is already done.
     */
    private ATInterstitialExListener getATInterstitialExListener(final InteractionAdListener interactionAdListener) {
        return new ATInterstitialExListener() {
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
            }

            @Override
            public void onInterstitialAdLoaded() {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                String msg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                // A video error during display reaches the caller as onError through onLoadError.
                onLoadError(AppCompatExceptionConfig.INTERACTION_TOPON_ONERROR, msg, interactionAdListener);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                // The reporter is updated from this ATAdInfo before the click event is uploaded.
                deployReporter(atAdInfo);
                uploadEvent("QFQInteractionAd", "onAdClicked", "");
                if (interactionAdListener != null) {
                    interactionAdListener.onAdClicked();
                }
                String showId = atAdInfo.getShowId();
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                // The request id comes from the mediated platform and show id, the same inputs
                // used in onInterstitialAdShow.
                String requestId = getRequestId(platform, showId);
                //点击上报
                AppCompatSqliteManager.getInstance().trackAdClick(
                        requestId,
                        AppCompatAdDatabaseHelper.AD_TYPE_INTERACTION,
                        platform);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                String showId = atAdInfo.getShowId();
                String ecpm = String.valueOf(atAdInfo.getEcpm());
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                deployReporter(atAdInfo);
                String requestId = getRequestId(platform, showId);
                //展示上报
                AppCompatSqliteManager.getInstance().trackAdShow(requestId,
                        AppCompatAdDatabaseHelper.AD_TYPE_INTERACTION, ecpm, platform);
                // The show event carries the request id that was just recorded in the database.
                uploadEvent("QFQInteractionAd", "onAdShow", "", requestId);
                if (interactionAdListener != null) {
                    interactionAdListener.onAdShow();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (interactionAdListener != null) {
                    // Closing the interstitial is reported to the caller as onDismiss.
                    interactionAdListener.onDismiss();
                }
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean b) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
            }
        };
    }

    private void deployReporter(ATAdInfo atAdInfo) {
        // With no ad info, the reporter is left unchanged.
        if (atAdInfo == null) {
            return;
        }
        // Only the "top_un" channel with a reporter is updated. The platform is set only when the
        // mapped name is non-empty, and codeId becomes the network placement id.
        if (reporter != null && "top_un".equals(getAdInfo().getChannel())) {
            String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
            if (!AppCompatCommonUtil.isEmptyString(platform)) {
                reporter.platform(platform);
            }
            String ecpm = String.valueOf(atAdInfo.getEcpm());
            reporter.codeId(atAdInfo.getNetworkPlacementId()).ecpm(ecpm).extValue("top_un");
        }
    }

    @Override
    public void onAdDestroy() {

    }
}
