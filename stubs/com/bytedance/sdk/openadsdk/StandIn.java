// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): helpers of the stand-in (also used by
// the GroMore stand-in), no SDK type. Ads are plain placeholder views: a grey box with a label (tapping it is a click), plus a
// corner control ("关闭" to close, "跳过 N" to skip a splash). Callbacks run on the main thread.
// A full-screen video "plays" for VIDEO_MILLIS, then reports completion; closing it earlier is a skip.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandIn {

    /** Code passed to onError when a slot has no code id. */
    static final int ERROR_NO_CODE_ID = 40001;
    public static final int VIDEO_MILLIS = 3000;
    public static final int SPLASH_SECONDS = 3;

    private StandIn() {
    }

    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable r) {
        main().post(r);
    }

    static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /** The placeholder of an ad: tapping it (not its corner control) calls onClick. */
    public static FrameLayout placeholder(android.content.Context context, String codeId, View.OnClickListener onClick) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(context);
        label.setText("广告 " + codeId);
        label.setTextColor(Color.DKGRAY);
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.setOnClickListener(onClick);
        return root;
    }

    /** A small control in the top end corner of the placeholder. */
    public static TextView corner(FrameLayout root, String text, View.OnClickListener onClick) {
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

    public static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Runs r once, on the main thread, when the view is (or becomes) attached to a window. */
    public static void whenShown(View view, Runnable r) {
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

    /** The activity's content view, where full-screen ads are shown; null if there is none. */
    public static ViewGroup content(Activity activity) {
        return activity == null || activity.isFinishing() ? null
                : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** What a full-screen ad reports while it is on screen. */
    public interface OverlayEvents {
        void onShow();

        void onClick();

        /** Video played to its end (only for a video). */
        void onComplete();

        /** Closed before a video ended. */
        void onSkip();

        void onClose();
    }

    /**
     * Shows a placeholder over the activity's content with a "关闭" control. Returns false when the
     * activity has no content view to show in.
     */
    public static boolean showOverlay(Activity activity, String codeId, boolean video, OverlayEvents events) {
        ViewGroup parent = content(activity);
        if (parent == null) {
            return false;
        }
        final Handler handler = main();
        final boolean[] ended = {!video};
        final Runnable complete = () -> {
            if (!ended[0]) {
                ended[0] = true;
                events.onComplete();
            }
        };
        FrameLayout root = placeholder(activity, codeId, v -> events.onClick());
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
        handler.post(events::onShow);
        if (video) {
            handler.postDelayed(complete, VIDEO_MILLIS);
        }
        return true;
    }

    /** Counts a splash down once a second on the skip control; onEnd runs when it reaches zero. */
    public static final class Countdown implements Runnable {
        private final Handler handler = main();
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
