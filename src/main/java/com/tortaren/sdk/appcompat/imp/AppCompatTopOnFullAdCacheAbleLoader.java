/*
 * Loads and shows TopOn interstitial ads for the full-screen slot. An AppCompatAdCacheTrigger
 * drives both preload and load, with this loader acting as its delegate. loadAdAsync builds a
 * fresh ATInterstitial, starts its load and reports success or an error through the trigger's
 * callback. showAd attaches a display listener and shows the ad on the activity. That listener
 * forwards show, click, close and video-error events to the caller's FullScreenAdListener, records
 * shows and clicks through AppCompatSqliteManager, and fills the shared reporter when the channel
 * is "top_un". The loading indicator is started before each load request and ended by hideLoading
 * on show or failure.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatFullScreenAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatLogUtil;

public class AppCompatTopOnFullAdCacheAbleLoader extends AppCompatBaseAdLoader
        implements AppCompatFullScreenAdLoader, AppCompatAdCacheAbleLoader,
        AppCompatAdCacheTrigger.Delegate<ATInterstitial, AppCompatFullScreenAdLoader.FullScreenAdListener> {

    /**
     * One trigger per loader, built from the channel, the value 5 and the ad id; every preload and
     * load request goes through it.
     */
    private AppCompatAdCacheTrigger cacheLoader;
    /**
     * Holds the interstitial from the latest loadAdAsync call; the load listener reads this field
     * when its callback runs, not a local copy.
     */
    ATInterstitial interstitialAd;

    public AppCompatTopOnFullAdCacheAbleLoader(AppCompatAdSlot slot, AppCompatAdInfo info, String backupChannel, Activity activity) {
        super(slot, info, backupChannel, activity, true);
        // reporter is a base-class field; creating it here lets deployReporter fill in platform,
        // code id and ecpm once the ad is shown or clicked.
        reporter = AppCompatEventReporter.create(slot, 5, getAdInfo());
        String platform = getAdInfo().getChannel();
        String codeId = getAdInfo().getAdId();
        // A null ad id is replaced with an empty string, so the trigger never receives null as its
        // code id.
        if (codeId == null) codeId = "";
        cacheLoader = new AppCompatAdCacheTrigger<ATInterstitial, FullScreenAdListener>(platform, 5, codeId);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener) {
        // A plain load counts as not caching the next ad, so it takes the notCacheNext branch
        // below.
        loadFullScreenAd(listener,false);
    }

    @Override
    public void loadFullScreenAd(AppCompatFullScreenAdLoader.FullScreenAdListener listener, boolean isNextCache) {
        // The indicator stays up until showAd, onLoadError or the load-fail listener calls
        // hideLoading.
        showLoading();
        // notCacheNext is called before trigger so the setting is already in place when trigger
        // runs.
        if (!isNextCache) {
            cacheLoader.notCacheNext();
        }
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void showAd(ATInterstitial adObject, AppCompatFullScreenAdLoader.FullScreenAdListener listener) {
        hideLoading();
        // A null ad, or one that reports it is not ready, is not shown; the caller gets onError
        // through onLoadError instead.
        if (adObject != null && adObject.isAdReady()) {
            // Swaps the load listener for the display listener before show, so display events
            // reach this caller's FullScreenAdListener.
            adObject.setAdListener(getATInterstitialExListener(listener));
            adObject.show(getActivity());
        } else {
            onLoadError(AppCompatExceptionConfig.FULLSCREEN_TOPON_ONERROR,"ATInterstitial is not isReady",listener);
        }
    }

    @Override
    public void loadAdAsync(AppCompatAdCacheTrigger.LoadCompletedCallback<ATInterstitial> callback) {
        // Each call creates a new ATInterstitial bound to the activity and the configured ad id,
        // replacing the previous field value.
        interstitialAd = new ATInterstitial(getActivity(), getAdInfo().getAdId());
        interstitialAd.setAdListener(new ATInterstitialExListener() {
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // A load failure ends the loading indicator and passes the error to the callback,
                // formatted as errCode:<code>,errMsg:<full info>.
                hideLoading();
                if (callback != null) {
                    String errorMsg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                    callback.error(AppCompatExceptionConfig.INTERACTION_TOPON_ONERROR, errorMsg);
                }
            }

            @Override
            public void onInterstitialAdLoaded() {
                // Success is reported only if the instance now in the field is ready; otherwise
                // the callback gets an error. Both paths tolerate a null callback.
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

            // The remaining events do nothing while loading, because showAd installs a separate
            // listener that handles them.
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
        // The listener is attached before load so that every load result reaches it.
        interstitialAd.load();
    }

    @Override
    public void onLoadError(int err, String msg, AppCompatFullScreenAdLoader.FullScreenAdListener listener) {
        // Records an onError event, ends loading, and hands the message to the listener with
        // FULLSCREEN_TOPON_ONERROR as its code.
        uploadEvent("QFQFullScreenVideoAd", "onError", msg);
        hideLoading();
        if (listener != null) {
            listener.onError(AppCompatExceptionConfig.FULLSCREEN_TOPON_ONERROR, msg);
        }
    }

    /**
     * Ends the loading state through showLoadSuccess; does nothing when there is no holder.
     */
    private void hideLoading(){
        if(mHolder!=null){
            mHolder.showLoadSuccess();
        }
    }

    /**
     * Builds the display listener for one caller; only the video error, click, show and close
     * events do any work.
     */
    private ATInterstitialExListener getATInterstitialExListener(final AppCompatFullScreenAdLoader.FullScreenAdListener fullScreenAdListener) {
        return new ATInterstitialExListener() {
            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
            }

            @Override
            public void onInterstitialAdLoaded() {
                AppCompatLogUtil.i("InteractionAd_TAG", "onInterstitialAdLoaded");
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                String msg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                AppCompatLogUtil.i("QfqAdInfo", "msg:" + msg);
                // A video error during display goes through onLoadError, so the caller receives
                // onError rather than a separate callback.
                onLoadError(AppCompatExceptionConfig.FULLSCREEN_TOPON_ONERROR, msg, fullScreenAdListener);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                // deployReporter runs first, updating the reporter from this ATAdInfo before the
                // click event is uploaded.
                deployReporter(atAdInfo);
                uploadEvent("QFQFullScreenVideoAd", "onAdClicked", "");
                if (fullScreenAdListener != null) {
                    fullScreenAdListener.onAdVideoBarClick();
                }

                String showId = atAdInfo.getShowId();
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                // The request id is built from the same platform and show id inputs used in
                // onInterstitialAdShow.
                String requestId = getRequestId(platform, showId);
                //点击上报
                AppCompatSqliteManager.getInstance().trackAdClick(requestId, AppCompatAdDatabaseHelper.AD_TYPE_FULLSCREEN, platform);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                String showId = atAdInfo.getShowId();
                String ecpm = String.valueOf(atAdInfo.getEcpm());
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                deployReporter(atAdInfo);

                String requestId = getRequestId(platform, showId);
                //展示上报
                AppCompatSqliteManager.getInstance().trackAdShow(requestId, AppCompatAdDatabaseHelper.AD_TYPE_FULLSCREEN, ecpm, platform);

                uploadEvent("QFQFullScreenVideoAd", "onAdShow", "", requestId);
                // Counts a shown video via cacheVideoCount, using the same 5 passed to the
                // reporter and the trigger.
                AppCompatAdUtil.cacheVideoCount(5);
                if (fullScreenAdListener != null) {
                    // The ecpm string is parsed back into a double. For example, a getEcpm of 12.5
                    // gives "12.5" and onAdShow("12.5"), while an unparsable string gives
                    // onAdShow("0.0").
                    double price = 0;
                    try {
                        price = Double.parseDouble(ecpm);
                    }catch (Exception e){
                        // unparsable ecpm is reported as zero
                        price = 0;
                    }
                    fullScreenAdListener.onAdShow(String.valueOf(price));
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (fullScreenAdListener != null) {
                    // Close reports the configured ad id, not anything taken from the ATAdInfo.
                    fullScreenAdListener.onAdClose(getAdInfo().getAdId());
                }
            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {
            }
        };
    }

    private void deployReporter(ATAdInfo atAdInfo){
        // With no ad info, the reporter is left unchanged.
        if(atAdInfo == null){
            return;
        }
        // Applies only to the "top_un" channel with an existing reporter. The platform is set only
        // when the mapping from network firm id is non-empty, and codeId becomes the network
        // placement id.
        if(reporter!=null&&"top_un".equals(getAdInfo().getChannel())){
            String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
            if (!AppCompatCommonUtil.isEmptyString(platform)) {
                reporter.platform(platform);
            }
            String ecpm = String.valueOf(atAdInfo.getEcpm());
            reporter.codeId(atAdInfo.getNetworkPlacementId()).ecpm(ecpm).extValue("top_un");
        }
    }
}
