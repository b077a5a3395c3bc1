// Stand-in for the device risk service SDK (net.security.device.api): the device token that the
// app's server checks.
package net.security.device.api;

public class SecurityToken {

    public final String token;

    SecurityToken(String token) {
        this.token = token;
    }
}
