/*
 * Empty marker interface extended by the reward and full-screen video load listeners, giving them
 * a common type.
 */
package com.tortaren.sdk.appcompat.listener;

public interface IAppCompatVideoAdLoadListener {

}
