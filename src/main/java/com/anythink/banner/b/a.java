/*
 * Drives periodic auto-refresh for a view. b() reads the placement's config and, when V() returns
 * 1, starts a Timer that calls timeUpRefreshView at a fixed interval. The view is held weakly, and
 * once it has been collected the timer cancels itself. a(String) must set the placement first, or
 * b() does nothing.
 */
package com.anythink.banner.b;

import android.text.TextUtils;

import com.anythink.banner.a.d;
import com.anythink.core.c.e;
import com.anythink.core.common.b.n;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 *  Refresh the Timer
 */
public class a {

    WeakReference<d> b;
    Timer c;
    /**
     * Set true when auto refresh starts; d() does not clear it.
     */
    private boolean d = false;
    String a_4;

    public a(d adView){
        this.b = new WeakReference<d>(adView);
    }

    public final void a(String placementId){
        this.a_4 = placementId;
    }

    public final boolean a(){
        return d;
    }

    public final synchronized void b() {
        if(TextUtils.isEmpty(a_4)){
            return;
        }

        com.anythink.core.c.d config = e.a(n.a().f()).a(a_4);

        // Cancels any earlier timer so that repeated b() calls do not stack refresh tasks.
        if(c != null){
            c.cancel();
        }

        if(config != null && config.V() == 1){ //banner auto refresh switch open
            d = true;
            c = new Timer();
            // Delay and period share one value in milliseconds, floored at 5000. For example, W()
            // of 3000 gives 5000, and W() of 30000 stays 30000.
            long timeSpan = config.W() > 5000 ? config.W() : 5000;
            c.schedule(e(), timeSpan, timeSpan);
        }

    }

    public final boolean c(){
        // True before the first start and after d() has stopped the timer.
        return c == null;
    }

    private TimerTask e(){
        return new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not on the main thread.
                f();
            }
        };
    }

    private void f(){
        d adView = null;
        if(b != null){
            adView = b.get();
        }

        if(adView != null){
            adView.timeUpRefreshView();
        }else{
            // The view has been garbage collected, so the timer stops itself.
            d();
        }
    }

    /**
     * Synchronized with b() so that starting and stopping never interleave on c.
     */
    public final synchronized void d() {
        if(c != null) {
            c.cancel();
        }
        c = null;
    }

}
