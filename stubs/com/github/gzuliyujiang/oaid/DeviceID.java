// Stand-in for the OAID library (com.github.gzuliyujiang.oaid.DeviceID): answers as a device
// without an OAID service does: not supported, and a request reports an error.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public final class DeviceID {

    private DeviceID() {
    }

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID service is not available on this device"));
        }
    }
}
