/*
 * Base for a callback gated by two exact, case-sensitive string checks that return false for null;
 * subclasses supply callback().
 */
package com.tortaren.sdk.appcompat.listener;

public abstract class IAppCompatCheckKsAdCallback {

    public boolean checkAdPlatform(String adPlatform) {
        return "ks".equals(adPlatform);
    }

    public boolean checkPromotionChannel(String promotionChannel) {
        return "ocean".equals(promotionChannel);
    }

    public abstract void callback();

}
