// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): which network filled an ad and at what
// price. getPreEcpm is the eCPM in cents as text; see TTLoadBase for how the stand-in sets it.
package com.bytedance.msdk.api;

public class GMAdEcpmInfo {

    private final String adNetworkPlatformName;
    private final String customAdNetworkPlatformName;
    private final String adNetworkRitId;
    private final String requestId;
    private final String preEcpm;

    public GMAdEcpmInfo(String adNetworkPlatformName, String customAdNetworkPlatformName, String adNetworkRitId,
                        String requestId, String preEcpm) {
        this.adNetworkPlatformName = adNetworkPlatformName;
        this.customAdNetworkPlatformName = customAdNetworkPlatformName;
        this.adNetworkRitId = adNetworkRitId;
        this.requestId = requestId;
        this.preEcpm = preEcpm;
    }

    /** Name of the built-in network that filled the ad, e.g. "pangle". */
    public String getAdNetworkPlatformName() {
        return adNetworkPlatformName;
    }

    /** Name of a custom network; null when a built-in network filled the ad. */
    public String getCustomAdNetworkPlatformName() {
        return customAdNetworkPlatformName;
    }

    /** The network's ad unit id. */
    public String getAdNetworkRitId() {
        return adNetworkRitId;
    }

    public String getRequestId() {
        return requestId;
    }

    /** eCPM in cents, as text. */
    public String getPreEcpm() {
        return preEcpm;
    }
}
