// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the Pangle app id and ad id a splash
// request may fall back on. The stand-in answers every request itself, so it only keeps them.
package com.bytedance.msdk.adapter.pangle;

public class PangleNetworkRequestInfo {

    private final String appId;
    private final String adId;

    public PangleNetworkRequestInfo(String appId, String adId) {
        this.appId = appId;
        this.adId = adId;
    }
}
