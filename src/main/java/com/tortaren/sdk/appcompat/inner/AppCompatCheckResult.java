/*
 * Declares a one-method callback that gets a boolean result when a check finishes.
 */
package com.tortaren.sdk.appcompat.inner;

public interface AppCompatCheckResult {
    void checkFinished(boolean ok);
}
