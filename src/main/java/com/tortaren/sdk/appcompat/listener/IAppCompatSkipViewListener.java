/*
 * Notifies the listener that the user skipped an ad.
 */
package com.tortaren.sdk.appcompat.listener;

public interface IAppCompatSkipViewListener {
    void onAdSkip();
}
