/*
 * Loads and shows a TopOn rewarded video through an AppCompatAdCacheTrigger that is given this
 * loader as its delegate, keeping a loading display up from the request until the ad plays, fails
 * or closes. loadVideoAd and preloadAd hand the listener to the trigger, which calls loadAdAsync,
 * showAd and onLoadError. loadAdAsync builds a fresh ATRewardVideoAd whose listener only reports
 * load results. showAd swaps in a listener that passes play, reward, click and close on to the
 * VideoAdListener, the SQLite tracker, the event reporter and an optional AppCompatAdInjector. The
 * injector field is shared by showAd and that listener, so its pre-show, show, error and close
 * calls follow the ad's own course.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoExListener;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.manager.AppCompatConfigManager;
import com.tortaren.sdk.appcompat.model.AppCompatAdConfig;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.model.AppCompatTemplate;
import com.tortaren.sdk.appcompat.utils.AppCompatAdInjector;
import com.tortaren.sdk.appcompat.utils.AppCompatAdUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatLogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppCompatTopOnVideoCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatVideoAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<ATRewardVideoAd, AppCompatVideoAdLoader.VideoAdListener> {
    /**
     * Created per loader from the channel, the number 4 and the ad id; every load, preload and
     * show of this loader goes through it.
     */
    private AppCompatAdCacheTrigger cacheLoader;
    private static final String TAG = AppCompatTopOnVideoCacheAbleLoader.class.getSimpleName();
    /**
     * Stays null unless the config template asks for reward-video tips. Once a showAd sets it,
     * nothing in this class clears it, so later callbacks of this loader keep using it.
     */
    private AppCompatAdInjector injector;

    public AppCompatTopOnVideoCacheAbleLoader(AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, String backupChannel,
                                              Activity activity) {
        super(adSlot, adInfo, backupChannel, activity, true);
        // Uses the same number 4 as the trigger below and the cacheVideoCount call in the show
        // listener.
        reporter = AppCompatEventReporter.create(adSlot, 4, getAdInfo());
        String channel = getAdInfo().getChannel();
        String adId = getAdInfo().getAdId();
        // A null ad id becomes an empty string, so the trigger never receives null.
        if (adId == null) {
            adId = "";
        }
        cacheLoader = new AppCompatAdCacheTrigger<ATRewardVideoAd, AppCompatVideoAdLoader.VideoAdListener>(channel, 4, adId);
    }

    @Override
    public void loadVideoAd(VideoAdListener listener) {
        // The one-argument overload passes false, so it always calls notCacheNext before
        // triggering.
        loadVideoAd(listener, false);
    }

    @Override
    public void loadVideoAd(VideoAdListener listener, boolean isCacheAble) {
        // The loading display goes up before the trigger runs. It comes down through hideLoading
        // on load failure, play start, play failure, close and in onLoadError.
        showLoading();
        if (!isCacheAble) {
            cacheLoader.notCacheNext();
        }
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        // Preloading skips showLoading, so no loading display is involved unless a later
        // loadVideoAd shows one.
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void showAd(ATRewardVideoAd ad, VideoAdListener listener) {
        // A missing config or template only skips the tips injector; the show itself does not
        // depend on it.
        AppCompatAdConfig.AdConfigModel adConfig = AppCompatConfigManager.getInstance().getAdConfig();
        if (adConfig != null) {
            AppCompatTemplate template = adConfig.getTemplate();
            if (template != null) {
                // The injector is prepared before the readiness check, so onAdPreShow runs even
                // when the ad then fails with 12400, and onAdError then releases it.
                if ("1".equals(template.getShowRewardVideoTips())) {
                    injector = new AppCompatAdInjector();
                    injector.onAdPreShow(getActivity());
                }
            }
        }
        // A null ad, or one TopOn reports as not ready, goes to onLoadError instead of being
        // shown, so the listener gets onError.
        if (ad != null && ad.checkAdStatus().isReady()) {
            hideLoading();
            // The show-time listener takes the place of the load listener set in loadAdAsync for
            // the rest of this ad's life.
            ad.setAdListener(getRewardVideoExListener(listener));
            ad.show(getActivity());
        } else {
            onLoadError(AppCompatExceptionConfig.REWARD_TOPON_ERROR, "TopOnRewardAd is not isReady", listener);
            if (injector != null) {
                injector.onAdError();
            }
        }
    }

    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback callback) {
        // Each call creates a new ad object. In its listener only the loaded and failed methods
        // act, and all play callbacks stay empty until showAd installs the other listener.
        final ATRewardVideoAd rewardAd = new ATRewardVideoAd(getActivity(), getAdInfo().getAdId());
        rewardAd.setAdListener(new ATRewardVideoExListener() {
            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                if (callback != null) {
                    // The ad id and the ad built in this call are handed to the trigger.
                    callback.success(getAdInfo().getAdId(), rewardAd);
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                // The loading display is hidden even when there is no callback, and the error
                // reaches the callback directly on the thread TopOn calls back on.
                hideLoading();
                if (callback != null) {
                    // For example, code 2001 with info "timeout" gives
                    // "errCode:2001,errMsg:timeout".
                    final String errMsg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                    callback.error(AppCompatExceptionConfig.REWARD_TOPON_ERROR, errMsg);
                    AppCompatLogUtil.i("QfqAdInfo", "onRewardedVideoAdFailed:" + errMsg);

                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdFailed callback is not null");
                } else {
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdFailed callback is null");
                }
            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAgainReward(ATAdInfo atAdInfo) {

            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {

            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }

        });

        Map<String, Object> serverExtra = new HashMap<String, Object>();
        // The unique id from the config manager is sent as user_id in the local extras before load
        // starts.
        serverExtra.put("user_id", AppCompatConfigManager.getInstance().getUniqueId());
        rewardAd.setLocalExtra(serverExtra);
        rewardAd.load();
    }

    /**
     * The code argument is not passed on: after the error event and hideLoading, the listener
     * always gets REWARD_TOPON_ERROR with the message, this loader's channel and the backup
     * channel.
     */
    @Override
    public void onLoadError(int code, String message, VideoAdListener listener) {
        uploadEvent("QFQRewardVideoAd", "onError", message);
        hideLoading();
        if (listener != null) {
            listener.onError(AppCompatExceptionConfig.REWARD_TOPON_ERROR, message, getAdInfo().getChannel(), getBackupChannel());
        }
    }

    /**
     * 隐藏loading
     */
    private void hideLoading() {
        // mHolder comes from the base class and may be null; calling showLoadSuccess on it is how
        // the loading display is taken down here.
        if (mHolder != null) {
            mHolder.showLoadSuccess();
        }
    }

    /**
     * The listener the ad uses while showing; each callback checks the captured VideoAdListener
     * for null before using it.
     */
    private ATRewardVideoExListener getRewardVideoExListener(final VideoAdListener listener) {
        return new ATRewardVideoExListener() {

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // onReward maps to onRewardVerify; no event is uploaded or tracked for the reward
                // here.
                if (listener != null) listener.onRewardVerify();
            }

            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {

            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // onRewardedVideoAdPlayClicked builds its request id from the same two values, the
                // mediated network and the show id.
                String showId = atAdInfo.getShowId();
                String ecpm = String.valueOf(atAdInfo.getEcpm());
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                // The reporter is updated before the show event is uploaded, so it already holds
                // the network's platform, placement id and ecpm.
                deployReporter(atAdInfo);
                String requestId = getRequestId(platform, showId);
                AppCompatSqliteManager.getInstance().trackAdShow(requestId, AppCompatAdDatabaseHelper.AD_TYPE_VIDEO, ecpm, platform);
                uploadEvent("QFQRewardVideoAd", "onAdShow", "", requestId);
                // Counts one shown video under the number 4.
                AppCompatAdUtil.cacheVideoCount(4);
                if (listener != null) {
                    // The ecpm is parsed and formatted again: 12.5 stays "12.5", and an unparsable
                    // value is sent as "0.0".
                    double ecpmD;
                    try {
                        ecpmD = Double.parseDouble(ecpm);
                    } catch (Exception e) {
                        ecpmD = 0;
                    }
                    String ecpmStr = String.valueOf(ecpmD);
                    listener.onAdShow(ecpmStr);
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdPlayStart listener is not null");
                } else {
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdPlayStart listener is null");
                }
                // Loading is hidden only after the listener has been told, and the injector hears
                // onAdShow last.
                hideLoading();
                if (injector != null) {
                    injector.onAdShow();
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                AppCompatLogUtil.i(TAG, "onRewardedVideoAdPlayEnd");
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                final String errMsg = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                // A play failure goes through onLoadError, so the listener sees onError with
                // REWARD_TOPON_ERROR and the loading display is hidden.
                onLoadError(AppCompatExceptionConfig.REWARD_TOPON_ERROR, errMsg, listener);
                if (injector != null) {
                    injector.onAdError();
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                //广告关闭时隐藏loading
                hideLoading();
                uploadEvent("QFQRewardVideoAd", "onAdClose", "");
                if (listener != null) {
                    // The network placement id, not this loader's ad id, is passed to onAdClose.
                    listener.onAdClose(atAdInfo.getNetworkPlacementId());
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdClosed listener is not null");
                } else {
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdClosed listener is null");
                }
                if (injector != null) {
                    // On close the injector that showAd set up gets onAdClose.
                    injector.onAdClose();
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                // Click order is reporter update, event upload, the listener's onAdVideoBarClick,
                // then a SQLite click record under a request id built as in play start.
                deployReporter(atAdInfo);
                uploadEvent("QFQRewardVideoAd", "onAdVideoBarClick", "");
                if (listener != null) {
                    listener.onAdVideoBarClick();
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdPlayClicked listener is not null");
                } else {
                    AppCompatLogUtil.i(TAG, "onRewardedVideoAdPlayClicked listener is null");
                }
                String showId = atAdInfo.getShowId();
                String platform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                String requestId = getRequestId(platform, showId);
                AppCompatSqliteManager.getInstance().trackAdClick(requestId, AppCompatAdDatabaseHelper.AD_TYPE_VIDEO, platform);
            }

            @Override
            public void onRewardedVideoAdAgainPlayStart(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayFailed(AdError adError, ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdAgainPlayClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onAgainReward(ATAdInfo atAdInfo) {

            }

            @Override
            public void onDeeplinkCallback(ATAdInfo atAdInfo, boolean isSuccess) {

            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo atAdInfo, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }


        };
    }

    /**
     * 部署reporter的平台
     *
     * @param atAdInfo TopOn广告信息
     */
    private void deployReporter(ATAdInfo atAdInfo) {
        // Null ad info leaves the reporter unchanged.
        if (atAdInfo == null) {
            return;
        }
        // Only a "top_un" loader's reporter is rewritten, on every ad it shows: platform becomes
        // the network named by the firm id (unchanged if that lookup is empty), codeId the network
        // placement id, and extValue keeps "top_un".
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
}
