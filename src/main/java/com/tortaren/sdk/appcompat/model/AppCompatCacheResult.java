package com.tortaren.sdk.appcompat.model;

import com.bytedance.msdk.api.GMAdEcpmInfo;

/**
 * 广告缓存查询结果：是否有可用缓存，以及缓存广告的 eCPM。
 */
public class AppCompatCacheResult {
    private final boolean success;
    private final GMAdEcpmInfo ecpmInfo;

    public AppCompatCacheResult(boolean success, GMAdEcpmInfo ecpmInfo) {
        this.success = success;
        this.ecpmInfo = ecpmInfo;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The eCPM the platform reported for the cached ad, or 0 when there is no info or its value
     * is empty or not a number.
     */
    public double getEcpm() {
        if (ecpmInfo == null) {
            return 0;
        }
        String ecpm = ecpmInfo.getPreEcpm();
        if (ecpm == null || ecpm.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(ecpm.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
