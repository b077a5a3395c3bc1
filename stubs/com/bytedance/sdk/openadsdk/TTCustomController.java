// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): what the app lets the SDK read.
// The stand-in reads no device data either way.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWifiState() {
        return true;
    }
}
