// Stand-in for the TopOn ad SDK (com.anythink): internal banner view that the refresh timer (banner.b.a) refreshes.
package com.anythink.banner.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class d extends FrameLayout {

    private int refreshCount = 0;

    public d(Context context) {
        super(context);
    }

    /**
     * Called by the refresh timer on its own thread: the banner is redrawn on the main thread
     * with a new placeholder.
     */
    public void timeUpRefreshView() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refreshCount++;
                removeAllViews();
                TextView label = new TextView(getContext());
                label.setGravity(Gravity.CENTER);
                label.setText("广告 Banner #" + refreshCount);
                addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });
    }
}
