/*
 * Sets the contract for device risk checks and reports, user risk checks with an optional callback
 * that gets one of RiskCallback's three codes, and queries on whether splash and feed ads have
 * reached their display limits.
 */
package com.tortaren.sdk.appcompat.risk;

import android.content.Context;

public interface AppCompatRiskManager {

    void checkRiskDevice();

    boolean isRiskDeviceToday();

    void reportRiskDevice(boolean showExitNow, String reason, String desc);

    boolean isRiskDeviceByCache(boolean isAutoCheck);

    void checkUserRisk(Context context, String userId);

    void checkUserRisk(Context context, String userId, RiskCallback callback);

    boolean isSplashDisplayOver();

    boolean isFeedDisplayOver();

    interface RiskCallback {
        int UNKNOWN = 0;
        int RISK_USER = 1;
        int NORMAL_USER = 2;

        void callback(int type);
    }
}
