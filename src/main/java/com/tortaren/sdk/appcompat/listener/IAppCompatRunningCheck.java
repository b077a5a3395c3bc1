/*
 * Lets callers report an action with a code and supply the current Activity and Fragment.
 */
package com.tortaren.sdk.appcompat.listener;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public interface IAppCompatRunningCheck {

    void callbackAction(String action, int code);

    Activity getCurrentActivity();

    Fragment getCurrentFragment();

}
