// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): the older reward-video ad type. The
// project only names it in a listener interface; its loaders use v2.ad.reward.GMRewardAd.
package com.bytedance.msdk.api.reward;

public class TTRewardAd {
}
