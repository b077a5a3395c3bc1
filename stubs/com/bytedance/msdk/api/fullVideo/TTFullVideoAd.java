// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the older full-screen video ad type. The
// project only names it in a listener interface; its loaders use v2.ad.fullvideo.GMFullVideoAd.
package com.bytedance.msdk.api.fullVideo;

public class TTFullVideoAd {
}
