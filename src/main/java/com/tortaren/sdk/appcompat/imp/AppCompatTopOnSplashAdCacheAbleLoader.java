/*
 * Loads and shows a TopOn splash ad for one ad slot, using an AppCompatAdCacheTrigger that is
 * given this loader as its delegate. loadSplashAd and preloadAd only hand a listener to the
 * trigger, and the trigger then calls loadAdAsync, showAd and onLoadError. loadAdAsync builds an
 * ATSplashAd with a load-only listener and keeps it in splashAd. showAd later swaps in a listener
 * that reports shows, clicks and dismissals to the SplashAdListener, the SQLite tracker and the
 * event reporter. mContainer is shared by all three steps: loadSplashAd sets it, loadAdAsync sizes
 * it and posts errors on it, and showAd draws the ad into it.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashExListener;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatSplashAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatLogUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class AppCompatTopOnSplashAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatSplashAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<ATSplashAd, AppCompatSplashAdLoader.SplashAdListener> {
    /**
     * Created once per loader from the channel, the number 1 and the ad id; every load, preload
     * and show of this loader goes through it.
     */
    private AppCompatAdCacheTrigger cacheLoader;
    /**
     * Only showAd writes this field, setting it to true, and nothing in this class resets it, so
     * one loader shows at most one splash; onAdShow also checks it before notifying the listener.
     */
    private boolean isOnShow = false;

    /**
     * Fetch timeout in milliseconds handed to ATSplashAd, so a load still unfinished after 10
     * seconds ends in onAdLoadTimeout.
     */
    private static final int AD_TIME_OUT = 10000;
    /**
     * Null until loadSplashAd runs; a loader used only through preloadAd reaches loadAdAsync with
     * it still null, which is why the callbacks below check it.
     */
    private ViewGroup mContainer;
    /**
     * Replaced on every loadAdAsync; onAdLoaded passes whatever this field holds at that moment to
     * the trigger.
     */
    ATSplashAd splashAd;

    public AppCompatTopOnSplashAdCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel, Activity activity) {
        super(adSlot, adInfo, backupChannel, activity, false);
        // Uses the same number 1 that the trigger is built with below.
        reporter = AppCompatEventReporter.create(adSlot, 1, getAdInfo());
        String channel = getAdInfo().getChannel();
        String adId = getAdInfo().getAdId();
        // A null ad id becomes an empty string, so the trigger never receives null.
        if (adId == null) {
            adId = "";
        }
        cacheLoader = new AppCompatAdCacheTrigger<ATSplashAd, AppCompatSplashAdLoader.SplashAdListener>(channel, 1, adId);
    }

    @Override
    public void loadSplashAd(ViewGroup container, SplashAdListener listener) {
        loadSplashAd(container, listener, false);
    }

    @Override
    public void loadSplashAd(ViewGroup container, SplashAdListener listener, boolean isCacheAble) {
        // The request event is uploaded before the visibility check, so a rejected call still
        // counts as a request.
        uploadEvent("QFQSplashAd", "OnAdRequest", "");
        mContainer = container;
        // An invisible container is rejected with SPLASH_TOPON_ONNOAD and the backup channel, and
        // the trigger is not called; mContainer is already overwritten by then.
        if (container.getVisibility() != View.VISIBLE) {
            listener.onError(AppCompatExceptionConfig.SPLASH_TOPON_ONNOAD, "启动图容器必须可见", getBackupChannel());
            return;
        }
        // The two-argument overload passes false, so it always takes this notCacheNext path before
        // the trigger runs.
        if (!isCacheAble) {
            cacheLoader.notCacheNext();
        }
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener onPreloadListener) {
        // Preloading does not set mContainer, so a load started here runs loadAdAsync with a null
        // container.
        cacheLoader.trigger(this, onPreloadListener);
    }

    @Override
    public void showAd(ATSplashAd ad, SplashAdListener listener) {
        // Calls after the first show do nothing, even when the trigger passes in a different ad.
        if (!isOnShow) {
            try {
                // The ad was built in loadAdAsync with a listener that ignores show, click and
                // dismiss, and writing its private mListener field replaces it with one that
                // reports them. If the field is missing or cannot be written, the trace is printed
                // and the ad is still shown with the load-time listener, so no show callbacks
                // reach the caller.
                Field mListener = ad.getClass().getDeclaredField("mListener");
                mListener.setAccessible(true);
                mListener.set(ad, getATSplashExListener(listener));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            AppCompatLogUtil.i("Splash_TopOn", "showAd in");
            // Draws into the container from the last loadSplashAd; isOnShow becomes true only
            // after show returns.
            ad.show(getActivity(), mContainer);
            isOnShow = true;
        }
    }


    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<ATSplashAd> callback) {
        AppCompatLogUtil.i("Splash_TopOn", "loadAdAsync");
        // This listener only reports load results to the trigger's callback; show-time events go
        // to the listener that showAd installs later.
        splashAd = new ATSplashAd(getActivity(), getAdInfo().getAdId(), new ATSplashExListener() {
            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {

            }

            @Override
            public void onAdLoadTimeout() {
                // With a container, the timeout error is posted to the container's message queue
                // and so reaches the callback on the UI thread; without one it is delivered on the
                // calling thread.
                if (mContainer != null) {
                    mContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.error(AppCompatExceptionConfig.SPLASH_TOPON_ONNOAD, "topon 超时");
                            }
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.error(AppCompatExceptionConfig.SPLASH_TOPON_ONNOAD, "topon 超时");
                    }
                }
            }

            @Override
            public void onAdLoaded(boolean b) {
                if (callback != null) {
                    // Success is reported at once, not posted, with the ad id and the splashAd
                    // field rather than a captured local.
                    callback.success(getAdInfo().getAdId(), splashAd);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                if (callback != null) {
                    // For example, code 4001 with info "no fill" gives "errCode:4001,errMsg:no
                    // fill".
                    final String errMsg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                    if (mContainer != null) {
                        mContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.error(AppCompatExceptionConfig.SPLASH_TOPON_ONNOAD, errMsg);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.error(AppCompatExceptionConfig.SPLASH_TOPON_ONNOAD, errMsg);
                        }

                    }


                }
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {

            }
        }, AD_TIME_OUT, null);
        // Overwrites the container's own layout params, once loadSplashAd has set one, with the
        // display size in pixels and sends the same numbers as key_width and key_height; a
        // 1080x2340 screen sends 1080 and 2340.
        ViewGroup.LayoutParams layoutParams = mContainer != null ? mContainer.getLayoutParams() : new ViewGroup.LayoutParams(0, 0);
        layoutParams.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getActivity().getResources().getDisplayMetrics().heightPixels;

        Map<String, Object> serverExtraMap = new HashMap<>();
        serverExtraMap.put("key_width", layoutParams.width);
        serverExtraMap.put("key_height", layoutParams.height);
        serverExtraMap.put("ad_click_confirm_status", true);
        // Both sizes go to TopOn as local extras, together with ad_click_confirm_status set to
        // true.
        splashAd.setLocalExtra(serverExtraMap);
        //load ad
        splashAd.loadAd();
    }
    /**
     * The code argument is not passed on: after the error event is uploaded, the listener always
     * receives SPLASH_TOPON_ONNOAD with the message and the backup channel.
     */
    @Override
    public void onLoadError(int code, String message, SplashAdListener listener) {
        uploadEvent("QFQSplashAd", "onError", message);
        if (listener != null) {
            listener.onError(AppCompatExceptionConfig.SPLASH_TOPON_ONNOAD, message, getBackupChannel());
        }
    }

    /**
     * Only onAdShow, onAdClick and onAdDismiss act here; the load callbacks are empty because this
     * listener is installed after loading has finished.
     */
    private ATSplashExListener getATSplashExListener(SplashAdListener splashAdListener) {
        return new ATSplashExListener() {
            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {

            }

            @Override
            public void onAdLoadTimeout() {

            }

            @Override
            public void onAdLoaded(boolean b) {

            }

            @Override
            public void onNoAdError(AdError adError) {

            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                AppCompatLogUtil.i("Splash_TopOn", "onAdShow");
                String showId = atAdInfo.getShowId();
                String ecpm = String.valueOf(atAdInfo.getEcpm());
                // onAdClick builds its request id from the same two values, the mediated network
                // and the show id.
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());

                // Runs before the event upload, so the reporter already holds the network's
                // platform, placement id and ecpm.
                deployReporter(atAdInfo);
                String requestId = getRequestId(platform, showId);
                AppCompatSqliteManager.getInstance().trackAdShow(requestId, AppCompatAdDatabaseHelper.AD_TYPE_SPLASH, ecpm, platform);
                uploadEvent("QFQSplashAd", "onAdShow", "", requestId);
                // The ecpm string is parsed and formatted again: 12.5 stays "12.5", and an
                // unparsable value is sent as "0.0". onAdShow receives no view.
                if (splashAdListener != null && isOnShow) {
                    double ecpmD;
                    try {
                        ecpmD = Double.parseDouble(ecpm);
                    } catch (Exception e) {
                        ecpmD = 0;
                    }
                    String ecpmStr = String.valueOf(ecpmD);
                    splashAdListener.onAdShow(null, ecpmStr);
                }

            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                // The reporter is updated and the click event uploaded before the listener is
                // told, and the click is then stored under a request id built as in onAdShow.
                deployReporter(atAdInfo);
                uploadEvent("QFQSplashAd", "onAdClicked", "");
                if (splashAdListener != null) {
                    splashAdListener.onAdClicked();
                }
                String showId = atAdInfo.getShowId();

                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                String requestId = getRequestId(platform, showId);
                AppCompatSqliteManager.getInstance().trackAdClick(requestId, AppCompatAdDatabaseHelper.AD_TYPE_SPLASH, platform);
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                AppCompatLogUtil.i("Splash_TopOn", "onAdDismiss");
                deployReporter(atAdInfo);
                // A dismissal is reported as a time-out: the event is onAdTimeOver and the
                // listener gets onTimeout.
                uploadEvent("QFQSplashAd", "onAdTimeOver", "");
                if (splashAdListener != null) {
                    splashAdListener.onTimeout();
                }
            }
        };
    }

    /**
     * 部署reporter的平台
     *
     * @param atAdInfo TopOn广告信息
     */
    private void deployReporter(ATAdInfo atAdInfo) {
        // Null ad info leaves the reporter as it was.
        if (atAdInfo == null) {
            return;
        }
        // Only a "top_un" loader's reporter is rewritten, on every ad it shows: platform becomes the network
        // named by the firm id (unchanged if that lookup is empty), codeId the network placement
        // id, and extValue keeps "top_un".
        if (reporter != null && "top_un".equals(getAdInfo().getChannel())) {
            String placementId = atAdInfo.getNetworkPlacementId();
            String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
            if (!AppCompatCommonUtil.isEmptyString(platform)) {
                reporter.platform(platform);
            }
            // The ecpm is sent as the double's string form, for example "3.0" for an ecpm of 3.
            double ecpmValue = atAdInfo.getEcpm();
            String ecpm = String.valueOf(ecpmValue);
            reporter
                    .codeId(placementId)
                    .ecpm(ecpm)
                    .extValue("top_un");
        }
    }

    /**
     * Empty, so neither the trigger nor splashAd is released here.
     */
    @Override
    public void destroy() {

    }
}
