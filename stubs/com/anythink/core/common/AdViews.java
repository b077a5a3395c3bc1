// Stand-in for the TopOn ad SDK (com.anythink): internal helper that posts to the main thread and draws the plain placeholder ad views (the vivo ad stand-in draws with it too).
package com.anythink.core.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdViews {

    private AdViews() {
    }

    public static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public static void post(Runnable r) {
        main().post(r);
    }

    /** A small text control (close / skip) in the top right corner. */
    public static TextView control(Context context, String text, View.OnClickListener onTap) {
        TextView control = new TextView(context);
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x88000000);
        control.setPadding(24, 12, 24, 12);
        control.setOnClickListener(onTap);
        return control;
    }

    /** The placeholder ad: a grey area with a label, the user's tap on it goes to onTap. */
    public static FrameLayout create(Context context, String label, TextView control, View.OnClickListener onTap) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.LTGRAY);
        root.setClickable(true);
        root.setOnClickListener(onTap);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(label);
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (control != null) {
            root.addView(control, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    /** Puts the view over the activity's content (android.R.id.content). */
    public static void overlay(Activity activity, View view) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
