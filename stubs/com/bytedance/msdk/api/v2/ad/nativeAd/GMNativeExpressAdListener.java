// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): events of a template-rendered native ad,
// including the result of render().
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.view.View;

public interface GMNativeExpressAdListener extends GMNativeAdListener {
    void onRenderFail(View view, String msg, int code);

    /** Size in dp; -1 is the width of the parent, -2 a height that wraps the content. */
    void onRenderSuccess(float width, float height);
}
