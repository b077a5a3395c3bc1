// Stand-in for the TopOn ad SDK (com.anythink.core.api): facts about one shown ad.
package com.anythink.core.api;

import java.util.UUID;

public class ATAdInfo {

    /** eCPM of every stand-in ad. */
    public static final double DEFAULT_ECPM = 10.0;
    /** Network firm id of the stand-in's own ads. */
    public static final int NETWORK_FIRM_ID = 0;

    private final String showId;
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.showId = UUID.randomUUID().toString();
        this.placementId = placementId;
    }

    public String getShowId() {
        return showId;
    }

    public double getEcpm() {
        return DEFAULT_ECPM;
    }

    public int getNetworkFirmId() {
        return NETWORK_FIRM_ID;
    }

    /** The network's ad-unit id; the stand-in serves the placement itself. */
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{showId=" + showId + ", placementId=" + placementId + ", ecpm=" + DEFAULT_ECPM + "}";
    }
}
