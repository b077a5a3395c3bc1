// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): base of the mediated ads, plus the
// stand-in's plain helpers for them. Every stand-in ad is filled by the "pangle" network under the ad
// unit id it was made with; loads answer on the main thread, with an error for an empty ad unit id.
// Ads are placeholder views: a grey box with a label (tapping it is a click) and a corner control
// ("关闭" closes; "跳过 N" skips a splash, which otherwise times out after SPLASH_SECONDS). A video
// completes VIDEO_MILLIS after its show; closing it earlier is a skip.
//
// eCPM rule (getBestEcpm after the load, getShowEcpm after the show; GMAdEcpmInfo.getPreEcpm, cents):
// the last run of ASCII digits in the ad unit id, at most its last 6 digits, read as a number:
// "rv_1200" -> "1200", "fs800x" -> "800", "a12b34" -> "34", "9451234567" -> "234567".
// An id without digits gets 1 + (id.hashCode() mod 999), i.e. 1..999.
package com.bytedance.msdk.api.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.sdk.openadsdk.StandIn;

import java.util.UUID;
import java.util.function.Consumer;

public abstract class TTLoadBase {

    protected static final int ERROR_NO_AD_UNIT_ID = 40001;
    protected static final int ERROR_NOT_READY = 40002;
    private static final String NETWORK = "pangle";

    protected final Context mContext;
    protected final String mAdUnitId;
    private GMAdEcpmInfo mEcpmInfo;
    private boolean mShowStarted;
    private boolean mShown;
    private boolean mDestroyed;

    protected TTLoadBase(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    /** The eCPM of the loaded ad; null before it has loaded. */
    public GMAdEcpmInfo getBestEcpm() {
        return mEcpmInfo;
    }

    /** The eCPM of the shown ad; null before it has been shown. */
    public GMAdEcpmInfo getShowEcpm() {
        return mShown ? mEcpmInfo : null;
    }

    /** The network's ad unit id of the loaded ad; null before it has loaded. */
    public String getAdNetworkRitId() {
        return mEcpmInfo == null ? null : mEcpmInfo.getAdNetworkRitId();
    }

    public void destroy() {
        mDestroyed = true;
    }

    protected final boolean isDestroyed() {
        return mDestroyed;
    }

    /** Loaded, not yet shown, not destroyed. */
    protected final boolean canShow() {
        return mEcpmInfo != null && !mShowStarted && !mDestroyed;
    }

    /** Claims the one show of the ad; false if it cannot be shown. */
    protected final boolean startShow() {
        if (!canShow()) {
            return false;
        }
        mShowStarted = true;
        return true;
    }

    /** Call right before reporting the show, so the listener can read getShowEcpm. */
    protected final void markShown() {
        mShown = true;
    }

    /** Answers a load on the main thread: onLoaded for an ad unit id, onFail for an empty one. */
    protected final void load(Runnable onLoaded, Consumer<AdError> onFail) {
        post(() -> {
            if (TextUtils.isEmpty(mAdUnitId)) {
                onFail.accept(new AdError(ERROR_NO_AD_UNIT_ID, "ad unit id is empty"));
                return;
            }
            mEcpmInfo = new GMAdEcpmInfo(NETWORK, null, mAdUnitId, UUID.randomUUID().toString(),
                    String.valueOf(ecpmCents(mAdUnitId)));
            onLoaded.run();
        });
    }

    protected static AdError notReady() {
        return new AdError(ERROR_NOT_READY, "ad is not ready");
    }

    static int ecpmCents(String adUnitId) {
        int end = adUnitId.length() - 1;
        while (end >= 0 && !isDigit(adUnitId.charAt(end))) {
            end--;
        }
        if (end < 0) {
            return 1 + Math.floorMod(adUnitId.hashCode(), 999);
        }
        int start = end;
        while (start > 0 && isDigit(adUnitId.charAt(start - 1)) && end - start + 1 < 6) {
            start--;
        }
        return Integer.parseInt(adUnitId.substring(start, end + 1));
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    protected static void post(Runnable r) {
        StandIn.post(r);
    }

    /** The placeholder of an ad: tapping it (not its corner control) calls onClick. */
    protected final FrameLayout placeholder(Context context, View.OnClickListener onClick) {
        return StandIn.placeholder(context, mAdUnitId, onClick);
    }

    /** A small control in the top end corner of the placeholder. */
    protected static TextView corner(FrameLayout root, String text, View.OnClickListener onClick) {
        return StandIn.corner(root, text, onClick);
    }

    protected static void detach(View view) {
        StandIn.detach(view);
    }

    /** Runs r once, on the main thread, when the view is (or becomes) attached to a window. */
    protected static void whenShown(View view, Runnable r) {
        StandIn.whenShown(view, r);
    }

    /** What a full-screen ad reports while it is on screen. */
    protected interface OverlayEvents extends StandIn.OverlayEvents {
    }

    /**
     * Shows a placeholder over the activity's content with a "关闭" control; the show is marked
     * before onShow. Returns false when the activity has no content view to show in.
     */
    protected final boolean showOverlay(Activity activity, boolean video, OverlayEvents events) {
        return StandIn.showOverlay(activity, mAdUnitId, video, new StandIn.OverlayEvents() {
            @Override
            public void onShow() {
                markShown();
                events.onShow();
            }

            @Override
            public void onClick() {
                events.onClick();
            }

            @Override
            public void onComplete() {
                events.onComplete();
            }

            @Override
            public void onSkip() {
                events.onSkip();
            }

            @Override
            public void onClose() {
                events.onClose();
            }
        });
    }
}
