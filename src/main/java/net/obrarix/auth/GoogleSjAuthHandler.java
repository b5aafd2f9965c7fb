/*
 * Google login variant that uses the "sj" scope, which onConnected and handleGoogleToken handle on
 * their own branch.
 */
package net.obrarix.auth;

public class GoogleSjAuthHandler extends GoogleAuthHandler {

    public GoogleSjAuthHandler() {
        scope = "sj";
    }
}
