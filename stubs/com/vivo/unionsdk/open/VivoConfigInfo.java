// Stand-in for the vivo union SDK (com.vivo.unionsdk.open): the start settings.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {

    boolean passPrivacy;

    /** true: the app has already had the user's privacy consent. */
    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }
}
