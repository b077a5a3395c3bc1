// Stand-in for the device risk service SDK (net.security.device.api): told when init is done.
package net.security.device.api;

public interface SecurityInitListener {

    /** code SecurityDevice.CODE_SUCCESS (10000) on success. */
    void onInitFinish(int code);
}
