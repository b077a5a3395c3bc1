// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): loads native (feed) ads, answering on
// the main thread with the slot's ad count of ads, or an error for an empty ad unit id.
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

public class GMUnifiedNativeAd {

    private final Context context;
    private final String adUnitId;

    public GMUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(GMAdSlotNative slot, GMNativeAdLoadCallback callback) {
        final List<GMNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.getAdCount(); i++) {
            ads.add(new GMNativeAd(context, adUnitId));
        }
        // All ads share the ad unit id, so they load or fail alike; the callback hears the last answer.
        final int[] answered = {0};
        for (GMNativeAd ad : ads) {
            ad.loadNative(() -> {
                if (++answered[0] == ads.size()) {
                    callback.onAdLoaded(ads);
                }
            }, error -> {
                if (++answered[0] == ads.size()) {
                    callback.onAdLoadedFail(error);
                }
            });
        }
    }
}
