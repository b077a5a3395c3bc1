// Stand-in for the TopOn ad SDK (com.anythink): internal strategy of one placement (banner auto refresh).
package com.anythink.core.c;

public class d {

    private final int autoRefresh;
    private final long refreshTime;

    /**
     * @param autoRefresh 1 turns the banner's auto refresh on, anything else leaves it off
     * @param refreshTime refresh interval in ms
     */
    public d(int autoRefresh, long refreshTime) {
        this.autoRefresh = autoRefresh;
        this.refreshTime = refreshTime;
    }

    /** 1 when auto refresh is on. */
    public int V() {
        return autoRefresh;
    }

    /** Refresh interval in ms. */
    public long W() {
        return refreshTime;
    }
}
