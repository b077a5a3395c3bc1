// Stand-in for the TopOn ad SDK (com.anythink.rewardvideo.api): a reward video. Loads answer on the main thread
// (an ad for a non-empty placement id, an error for an empty one); show puts a placeholder with a close control
// over the activity's content, reports play start, then play end and the reward; close comes from the close control.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.AdViews;

import java.util.HashMap;
import java.util.Map;

public class ATRewardVideoAd {

    private final String placementId;
    private final Map<String, Object> localExtra = new HashMap<>();
    private ATRewardVideoExListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoExListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        localExtra.clear();
        if (extra != null) {
            localExtra.putAll(extra);
        }
    }

    public void load() {
        AdViews.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailed(new AdError("4001", "placement id is empty"));
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(ready);
    }

    public void show(Activity activity) {
        if (!ready || activity == null) {
            return;
        }
        ready = false;
        final ATAdInfo adInfo = new ATAdInfo(placementId);
        final View[] adView = new View[1];
        adView[0] = AdViews.create(activity, "激励视频广告 " + placementId, AdViews.control(activity, "关闭", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdViews.detach(adView[0]);
                if (listener != null) {
                    listener.onRewardedVideoAdClosed(adInfo);
                }
            }
        }), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayClicked(adInfo);
                }
            }
        });
        AdViews.overlay(activity, adView[0]);
        AdViews.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdPlayStart(adInfo);
                }
                // The placeholder "video" has no length: it completes right after it starts.
                if (listener != null) {
                    listener.onRewardedVideoAdPlayEnd(adInfo);
                }
                if (listener != null) {
                    listener.onReward(adInfo);
                }
            }
        });
    }
}
