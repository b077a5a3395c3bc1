// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): result of a full-screen video load; a
// loaded ad is then cached (ready to play).
package com.bytedance.msdk.api.v2.ad.fullvideo;

import com.bytedance.msdk.api.AdError;

public interface GMFullVideoAdLoadCallback {
    void onFullVideoLoadFail(AdError adError);

    void onFullVideoAdLoad();

    void onFullVideoCached();
}
