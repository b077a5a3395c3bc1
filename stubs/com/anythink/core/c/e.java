// Stand-in for the TopOn ad SDK (com.anythink): internal store of the placement strategies (core.c.d), by placement id.
package com.anythink.core.c;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class e {

    private static e instance;

    private final Map<String, d> strategies = new ConcurrentHashMap<>();

    /** The one store; the context may be null (before ATSDK.init). */
    public static synchronized e a(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** The strategy of a placement, or null when none was set. */
    public d a(String placementId) {
        return placementId == null ? null : strategies.get(placementId);
    }

    /** Sets (or, with null, removes) the strategy of a placement. */
    public void a(String placementId, d strategy) {
        if (placementId == null) {
            return;
        }
        if (strategy == null) {
            strategies.remove(placementId);
        } else {
            strategies.put(placementId, strategy);
        }
    }
}
