// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): "not interested" on an ad. In the
// stand-in, tapping the close control of an ad in a container counts as choosing it.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
