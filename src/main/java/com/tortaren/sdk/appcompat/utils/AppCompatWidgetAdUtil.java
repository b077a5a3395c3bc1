/*
 * Chooses a feed-ad loader implementation from the ad info's channel string, after checking that
 * ads are ready and that the ad info is valid. The slot, ad info and activity are passed on
 * unchanged to the chosen loader.
 */
package com.tortaren.sdk.appcompat.utils;

import android.app.Activity;

import com.tortaren.sdk.appcompat.AppCompatFeedAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatCsjFeedAdLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatGMFeedAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.imp.AppCompatTopOnFeedAdCacheAbleLoader;
import com.tortaren.sdk.appcompat.model.AppCompatAdInfo;
import com.tortaren.sdk.appcompat.model.AppCompatAdSlot;

public class AppCompatWidgetAdUtil {


    public static AppCompatFeedAdLoader createFeedLoader(AppCompatAdInfo adInfo, AppCompatAdSlot slot, Activity activity) {
        // Null is returned when ads are not ready, when the info is invalid, or when the channel
        // matches none of the three below, so callers must null-check the result.
        if(AppCompatCommonUtil.isAdReady() == false) return null;
        if (AppCompatCommonUtil.isAdInfoValid(adInfo) == false) return null;

        // Channels are matched exactly and case-sensitively.
        if (adInfo.getChannel().equals("csj")) {
            return new AppCompatCsjFeedAdLoader(slot, adInfo, activity);
        } else if (adInfo.getChannel().equals("csj_un")) {
            return new AppCompatGMFeedAdCacheAbleLoader(slot, adInfo, activity);
        } else if (adInfo.getChannel().equals("top_un")) {
            return new AppCompatTopOnFeedAdCacheAbleLoader(slot, adInfo, activity);
        }

        return null;
    }

}
