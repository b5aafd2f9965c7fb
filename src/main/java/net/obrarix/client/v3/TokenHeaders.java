package net.obrarix.client.v3;

import net.obrarix.preferences.AuthPreferences;

public class TokenHeaders extends org.springframework.http.HttpAuthentication {

    AuthPreferences tokenStore;

    /**
     * Authorization header value: the token type followed by the access token.
     */
    @Override
    public final String getHeaderValue() {
        return tokenStore.getTokenType().get() + " " + tokenStore.getAccessToken().get();
    }

}
