// Stand-in for the TopOn ad SDK (com.anythink.splashad.api): extra details of a dismissed splash (none are read).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
