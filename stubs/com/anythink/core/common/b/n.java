// Stand-in for the TopOn ad SDK (com.anythink): internal holder of the context that ATSDK.init was given.
package com.anythink.core.common.b;

import android.content.Context;

public class n {

    private static final n INSTANCE = new n();

    private Context context;

    public static n a() {
        return INSTANCE;
    }

    /** Called by ATSDK.init. */
    public void a(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    /** The application context, or null before ATSDK.init. */
    public Context f() {
        return context;
    }
}
