// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): a splash request. The stand-in answers
// at once, so the time-out is never reached.
package com.bytedance.msdk.api.v2.slot;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores its settings without reading them; the time-out is ignored, whereas the real SDK reports
 * onAdLoadTimeout when the fetch runs past it.
 */
public class GMAdSlotSplash {

    private int width;
    private int height;
    private boolean muted;
    private float volume;
    private int timeOut;
    private int splashButtonType;
    private int downloadType;
    private boolean bidNotify;
    private final Map<String, Object> extraObjects = new HashMap<>();

    private GMAdSlotSplash() {
    }

    public static class Builder {
        private final GMAdSlotSplash slot = new GMAdSlotSplash();

        /** In px. */
        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setMuted(boolean muted) {
            slot.muted = muted;
            return this;
        }

        public Builder setVolume(float volume) {
            slot.volume = volume;
            return this;
        }

        /** In ms. */
        public Builder setTimeOut(int timeOut) {
            slot.timeOut = timeOut;
            return this;
        }

        public Builder setSplashButtonType(int type) {
            slot.splashButtonType = type;
            return this;
        }

        public Builder setDownloadType(int downloadType) {
            slot.downloadType = downloadType;
            return this;
        }

        public Builder setBidNotify(boolean bidNotify) {
            slot.bidNotify = bidNotify;
            return this;
        }

        public Builder setExtraObject(String key, Object value) {
            slot.extraObjects.put(key, value);
            return this;
        }

        public GMAdSlotSplash build() {
            return slot;
        }
    }
}
