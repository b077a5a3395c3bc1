/*
 * Loads and shows a vivo rewarded video ad, mapping the vivo callbacks to VideoAdListener.
 * loadVideoAd shows the loading view, builds params for the ad id and starts a load. onAdReady
 * then calls showAd, which hides the loading view and shows the ad on the activity. A failure also
 * hides the loading view and reports the vivo code and message.
 */
package com.tortaren.sdk.appcompat.imp;

import android.app.Activity;

import com.tortaren.sdk.appcompat.AppCompatVideoAdLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;
import com.tortaren.sdk.appcompat.model.AppCompatEventReporter;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

public class AppCompatVivoVideoLoader extends AppCompatBaseAdLoader implements AppCompatVideoAdLoader {

    private UnifiedVivoRewardVideoAd vivoRewardVideoAd;

    public AppCompatVivoVideoLoader(AppCompatAdSlot slot, AppCompatAdInfo config, String backupChannel, Activity act) {
        super(slot, config, backupChannel, act, true);
        this.reporter = AppCompatEventReporter.create(slot, 4, getAdInfo());
    }

    @Override
    public void loadVideoAd(final VideoAdListener listener) {
        loadVideoAd(listener, false);
    }

    @Override
    public void loadVideoAd(final VideoAdListener listener, boolean cacheNext) {

        // The loading view stays up until showAd or onAdFailed hides it.
        showLoading();

        String posId = getAdInfo().getAdId();
        AdParams.Builder builder = new AdParams.Builder(posId);
        // Params are rebuilt on each load from the current ad id, with only back URL info set.
        AdParams adParams = builder
                .setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "vivo_reward_btn"))
                .build();

        // Each call replaces vivoRewardVideoAd. showAd and onAdShow read this field, so they act
        // on the latest ad.
        vivoRewardVideoAd = new UnifiedVivoRewardVideoAd(getActivity(), adParams, new UnifiedVivoRewardVideoAdListener() {
            @Override
            public void onAdReady() {
                showAd();
            }

            @Override
            public void onAdFailed(VivoAdError vivoAdError) {
                hideLoading();
                // The last two arguments are passed as empty strings.
                listener.onError(vivoAdError.getCode(), vivoAdError.getMsg(), "", "");
            }

            @Override
            public void onAdClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdShow() {
                listener.onAdShow(String.valueOf(vivoRewardVideoAd.getPrice()));
            }

            @Override
            public void onAdClose() {
                listener.onAdClose(getAdInfo().getAdId());
            }

            @Override
            public void onRewardVerify() {
                listener.onRewardVerify();
            }
        });

        vivoRewardVideoAd.loadAd();
    }

    /**
     * Until a load has created an ad this shows nothing, and the loading view is left as it is.
     */
    public void showAd() {
        if (vivoRewardVideoAd != null) {
            hideLoading();
            vivoRewardVideoAd.showAd(getActivity());

        }
    }

    /**
     * mHolder is inherited, and calling showLoadSuccess on it is how the loading view is cleared
     * here.
     */
    private void hideLoading() {
        if (mHolder != null) {
            mHolder.showLoadSuccess();
        }
    }

}
