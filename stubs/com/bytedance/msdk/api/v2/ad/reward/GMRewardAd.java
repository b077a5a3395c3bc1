// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a reward video. showRewardAd puts a
// placeholder over the activity's content: show, then VIDEO_MILLIS later the video completes and the
// reward (the slot's reward name and amount) is verified; "关闭" closes it (before the end: a skip, no
// reward). Tapping the placeholder is a click. An ad plays once.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.api.base.TTLoadBase;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GMRewardAd extends TTLoadBase {

    private GMAdSlotRewardVideo slot;
    private GMRewardedAdListener listener;

    public GMRewardAd(Activity activity, String adUnitId) {
        super(activity, adUnitId);
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        this.slot = slot;
        load(() -> {
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }, callback::onRewardVideoLoadFail);
    }

    public boolean isReady() {
        return canShow();
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener l = listener;
        boolean shown = startShow() && showOverlay(activity, true, new OverlayEvents() {
            @Override
            public void onShow() {
                if (l != null) {
                    l.onRewardedAdShow();
                }
            }

            @Override
            public void onClick() {
                if (l != null) {
                    l.onRewardClick();
                }
            }

            @Override
            public void onComplete() {
                if (l != null) {
                    l.onVideoComplete();
                    l.onRewardVerify(reward());
                }
            }

            @Override
            public void onSkip() {
                if (l != null) {
                    l.onSkippedVideo();
                }
            }

            @Override
            public void onClose() {
                if (l != null) {
                    l.onRewardedAdClosed();
                }
            }
        });
        if (!shown && l != null) {
            post(() -> l.onRewardedAdShowFail(notReady()));
        }
    }

    private RewardItem reward() {
        final String name = slot == null ? null : slot.getRewardName();
        final int amount = slot == null ? 0 : slot.getRewardAmount();
        return new RewardItem() {
            @Override
            public boolean rewardVerify() {
                return true;
            }

            @Override
            public float getAmount() {
                return amount;
            }

            @Override
            public String getRewardName() {
                return name;
            }
        };
    }
}
