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
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.GMAdEcpmInfo;

import java.util.UUID;
import java.util.function.Consumer;

public abstract class TTLoadBase {

    protected static final int ERROR_NO_AD_UNIT_ID = 40001;
    protected static final int ERROR_NOT_READY = 40002;
    protected static final int VIDEO_MILLIS = 3000;
    protected static final int SPLASH_SECONDS = 3;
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
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The placeholder of an ad: tapping it (not its corner control) calls onClick. */
    protected final FrameLayout placeholder(Context context, View.OnClickListener onClick) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("广告 " + mAdUnitId);
        label.setTextColor(Color.DKGRAY);
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.setOnClickListener(onClick);
        return root;
    }

    /** A small control in the top end corner of the placeholder. */
    protected static TextView corner(FrameLayout root, String text, View.OnClickListener onClick) {
        TextView control = new TextView(root.getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(Color.GRAY);
        control.setPadding(16, 8, 16, 8);
        control.setOnClickListener(onClick);
        root.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return control;
    }

    protected static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs r once, on the main thread, when the view is (or becomes) attached to a window. */
    protected static void whenShown(View view, Runnable r) {
        if (view.isAttachedToWindow()) {
            post(r);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** What a full-screen ad reports while it is on screen. */
    protected interface OverlayEvents {
        void onShow();

        void onClick();

        /** Video played to its end (only for a video). */
        void onComplete();

        /** Closed before a video ended. */
        void onSkip();

        void onClose();
    }

    /**
     * Shows a placeholder over the activity's content with a "关闭" control; the show is marked
     * before onShow. Returns false when the activity has no content view to show in.
     */
    protected final boolean showOverlay(Activity activity, boolean video, OverlayEvents events) {
        ViewGroup parent = activity == null || activity.isFinishing() ? null
                : (ViewGroup) activity.findViewById(android.R.id.content);
        if (parent == null) {
            return false;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] ended = {!video};
        final Runnable complete = () -> {
            if (!ended[0]) {
                ended[0] = true;
                events.onComplete();
            }
        };
        FrameLayout root = placeholder(activity, v -> events.onClick());
        corner(root, "关闭", v -> {
            handler.removeCallbacks(complete);
            detach(root);
            if (!ended[0]) {
                ended[0] = true;
                events.onSkip();
            }
            events.onClose();
        });
        parent.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(() -> {
            markShown();
            events.onShow();
        });
        if (video) {
            handler.postDelayed(complete, VIDEO_MILLIS);
        }
        return true;
    }

    /** Counts a splash down once a second on the skip control; onEnd runs when it reaches zero. */
    protected static final class Countdown implements Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final TextView control;
        private final Runnable onEnd;
        private int left = SPLASH_SECONDS;
        private boolean stopped;

        public Countdown(TextView control, Runnable onEnd) {
            this.control = control;
            this.onEnd = onEnd;
            control.setText("跳过 " + left);
        }

        public void start() {
            handler.postDelayed(this, 1000);
        }

        /** Returns true if it was still running. */
        public boolean stop() {
            handler.removeCallbacks(this);
            boolean wasRunning = !stopped;
            stopped = true;
            return wasRunning;
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            left--;
            control.setText("跳过 " + left);
            if (left > 0) {
                handler.postDelayed(this, 1000);
            } else {
                stopped = true;
                onEnd.run();
            }
        }
    }
}
