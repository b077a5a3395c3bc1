/*
 * Loads and shows a native feed ad through the AnyThink native SDK, with loads and preloads going
 * through an AppCompatAdCacheTrigger that uses this class as its Delegate. loadFeedAd stores the
 * target container and then triggers a load. loadAdAsync sends an ATNative request sized from the
 * screen width and returns the NativeAd through the callback. showAd places one reused
 * ATNativeAdView in the stored container, binds the event and dislike listeners, then renders and
 * prepares the ad. The container and the ATNative instance live in fields shared by these steps,
 * so showAd adds the view to whichever container loadFeedAd set most recently.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.tortaren.sdk.appcompat.AppCompatAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.database.AppCompatAdDatabaseHelper;
import com.tortaren.sdk.appcompat.database.AppCompatSqliteManager;
import com.tortaren.sdk.appcompat.exception.AppCompatExceptionConfig;
import com.tortaren.sdk.appcompat.listener.IAppCompatAdCacheListener;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.tortaren.sdk.appcompat.utils.AppCompatCommonUtil;
import com.tortaren.sdk.appcompat.utils.AppCompatDisplayUtil;

import java.util.HashMap;
import java.util.Map;

public class AppCompatTopOnFeedAdCacheAbleLoader extends AppCompatBaseAdLoader implements AppCompatFeedAdLoader, AppCompatAdCacheAbleLoader, AppCompatAdCacheTrigger.Delegate<NativeAd, AppCompatFeedAdLoader.FeedAdListener> {

    /**
     * Set by each loadFeedAd call. It is read by showAd, and the dislike close button empties it.
     */
    private ViewGroup mContainer;
    private AppCompatAdCacheTrigger cacheLoader;
    /**
     * Created once in the constructor and reused for every show. showAd clears its children and
     * moves it to a new parent only when the container has changed.
     */
    private ATNativeAdView mNativeAdView;

    public AppCompatTopOnFeedAdCacheAbleLoader(final AppCompatAdSlot adSlot, AppCompatAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
        reporter = AppCompatEventReporter.create(adSlot, 0, getAdInfo());
        mNativeAdView = new ATNativeAdView(getActivity());
        // The reporter and the trigger share type value 0. A null ad id becomes an empty string.
        cacheLoader = new AppCompatAdCacheTrigger(getAdInfo().getChannel(), 0, getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void loadFeedAd(ViewGroup container, FeedAdListener listener) {
        // The default here is cacheNext false, so a plain feed load always calls notCacheNext
        // before it triggers.
        loadFeedAd(container, listener, false);
    }

    @Override
    public void loadFeedAd(ViewGroup container, FeedAdListener listener, boolean cacheNext) {
        mContainer = container;
        if (!cacheNext) cacheLoader.notCacheNext();
        // notCacheNext runs before trigger so that the opt-out is set for this request.
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void preloadAd(IAppCompatAdCacheListener listener) {
        // Triggers without setting mContainer and without calling notCacheNext.
        cacheLoader.trigger(this, listener);
    }

    @Override
    public void showAd(NativeAd nativead, FeedAdListener listener) {
        if (mNativeAdView != null) {
            // Clearing the children first removes whatever the previous render left in the view.
            mNativeAdView.removeAllViews();
            // The view is moved into the current container unless it is already there, so
            // repeated shows never add it twice.
            // For example, a 1080px screen with 76dp at density 3 (228px) gives 852 x 681.
            if (mNativeAdView.getParent() != mContainer) {
                // Any existing parent is detached first, because an Android view can have only one
                // parent and addView throws IllegalStateException if the view is still attached
                // elsewhere.
                if (mNativeAdView.getParent() != null) ((ViewGroup) mNativeAdView.getParent()).removeView(mNativeAdView);
                int viewWidth = AppCompatDisplayUtil.getScreenWidthPixels(getActivity()) - AppCompatDisplayUtil.dip2px(getActivity(), 76);
                mContainer.addView(mNativeAdView, new ViewGroup.LayoutParams(viewWidth, (int) (viewWidth * 0.8)));
            }
        }
        // Listeners are attached before renderAdContainer and prepare, so they are already in
        // place once the ad is rendered.
        bindListener(nativead, listener);

        // Any exception from renderAdContainer is caught and ignored, so the view is still made
        // visible and prepared afterwards.
        try {
            nativead.renderAdContainer(mNativeAdView, null);
        } catch (Exception ex) {
        }

        mNativeAdView.setVisibility(View.VISIBLE);
        // Called last, after the view is visible, with a null prepare info.
        nativead.prepare(mNativeAdView, (ATNativePrepareInfo) null);
    }

    private void bindListener(final NativeAd ad, final FeedAdListener feedAdListener) {
        ad.setNativeEventListener(new ATNativeEventExListener() {
            @Override
            public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // Impressions record the show in the SQLite tracker, using the ecpm converted with
                // String.valueOf and a platform mapped from the network firm id. The uploaded
                // event itself carries no request id.
                final String showId = atAdInfo.getShowId();
                String showPrice = String.valueOf(atAdInfo.getEcpm());
                final String unitedPlatform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                deployReporter(atAdInfo);
                final String requestId = getRequestId(unitedPlatform, showId);
                AppCompatSqliteManager.getInstance().trackAdShow(requestId, AppCompatAdDatabaseHelper.AD_TYPE_FEED, showPrice, unitedPlatform);
                uploadEvent("QFQFeedAd", "onAdShow", "");
                if (feedAdListener != null) {
                    feedAdListener.onAdShow();
                }
            }

            @Override
            public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // deployReporter runs before uploadEvent here and in onAdImpressed, so the
                // reporter holds this ad's values when the event is uploaded. The tracker records
                // the click only after the listener has been notified.
                deployReporter(atAdInfo);
                uploadEvent("QFQFeedAd", "onAdClicked", "");
                if (feedAdListener != null) {
                    feedAdListener.onAdClicked();
                }
                final String showId = atAdInfo.getShowId();
                final String unitedPlatform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
                final String requestId = getRequestId(unitedPlatform, showId);
                AppCompatSqliteManager.getInstance().trackAdClick(requestId, AppCompatAdDatabaseHelper.AD_TYPE_FEED, unitedPlatform);
            }

            @Override
            public void onAdVideoStart(ATNativeAdView atNativeAdView) {
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView atNativeAdView) {

            }

            @Override
            public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {

            }

            @Override
            public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean b) {
            }
        });
        ad.setDislikeCallbackListener(new ATNativeDislikeListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                // The close button empties the whole stored container, not just the native view,
                // and the FeedAdListener is not notified.
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Replaced on each loadAdAsync call. onNativeAdLoaded reads the ad from this field rather than
     * from a local, so it uses whichever ATNative the latest call stored.
     */
    ATNative atNative = null;
    NativeAd nativeAd = null;


    @Override
    public void loadAdAsync(final AppCompatAdCacheTrigger.LoadCompletedCallback<NativeAd> callback) {

        atNative = new ATNative(getActivity(), getAdInfo().getAdId(), new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                if (atNative != null) {
                    nativeAd = atNative.getNativeAd();
                    if (callback != null) {
                        callback.success(getAdInfo().getAdId(), nativeAd);
                    }
                } else {
                    if (callback != null) {
                        callback.error(AppCompatExceptionConfig.FEED_TOPON_ERROR, "没广告返回");
                    }
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // For example, code "4001" with full info "x" gives "errCode:4001,errMsg:x". The
                // SDK code is then replaced by FEED_TOPON_ERROR in the callback.
                String message = String.format("errCode:%s,errMsg:%s", adError.getCode(), adError.getFullErrorInfo());
                if (callback != null) {
                    callback.error(AppCompatExceptionConfig.FEED_TOPON_ERROR, message);
                }
            }
        });

        // The requested size uses the same formula as the view that showAd adds: screen width
        // minus 76dp, with a height of 0.8 times that width.
        int viewWidth = AppCompatDisplayUtil.getScreenWidthPixels(getActivity()) - AppCompatDisplayUtil.dip2px(getActivity(), 76);
        Map<String, Object> localParams = new HashMap<>();
        localParams.put("key_width", viewWidth);
        localParams.put("key_height", (int) (viewWidth * 0.8));
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT
        localParams.put("gdtad_height", ViewGroup.LayoutParams.WRAP_CONTENT);
        // The extras are set before makeAdRequest so that this request carries them.
        atNative.setLocalExtra(localParams);
        atNative.makeAdRequest();

    }


    @Override
    public void onLoadError(int code, String message, FeedAdListener listener) {
        uploadEvent("QFQFeedAd", "onError", message);
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    private void deployReporter(ATAdInfo atAdInfo) {
        // Shared by the impression and click callbacks; a null info leaves the reporter unchanged.
        if (atAdInfo == null) {
            return;
        }
        // Acts only for a "top_un" loader, on every ad it shows. An empty network platform leaves
        // the platform unchanged, but the code id and ecpm are still set.
        if (reporter != null && "top_un".equals(getAdInfo().getChannel())) {
            final String unitedPlatform = AppCompatCommonUtil.getTopUnitedPlatform(atAdInfo.getNetworkFirmId());
            if (!AppCompatCommonUtil.isEmptyString(unitedPlatform)) {
                reporter.platform(unitedPlatform);
            }
            final String showPrice = String.valueOf(atAdInfo.getEcpm());
            reporter.codeId(atAdInfo.getNetworkPlacementId())
                    .ecpm(showPrice)
                    .extValue("top_un");
        }
    }

    /**
     * Releases nothing: the ATNative instance, the NativeAd and the native view are all kept.
     */
    @Override
    public void onAdDestroy() {
    }
}
