/*
 * Receives a user install event tagged with an integer type.
 */
package com.tortaren.sdk.appcompat.listener;

public interface IAppCompatReinstallListener {

    void userInstall(int type);

}
