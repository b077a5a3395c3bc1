// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): what the app lets the SDK read.
// The stand-in reads no device data either way.
package com.bytedance.msdk.api.v2;

public abstract class GMPrivacyConfig {

    /** The OAID the app supplies; none by default. */
    public String getDevOaid() {
        return null;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    /** The Android ID the app supplies; none by default. */
    public String getAndroidId() {
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseMacAddress() {
        return true;
    }
}
