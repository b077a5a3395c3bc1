// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): "not interested" on a feed ad. In the
// stand-in, tapping the ad's close control counts as choosing it.
package com.bytedance.msdk.api.v2;

public interface GMDislikeCallback {
    void onShow();

    void onSelected(int position, String value);

    void onCancel();

    void onRefuse();
}
