/*
 * Adapts a Graph request callback to the Facebook auth handler. onCompleted hands the response to
 * handleGraphResponse, which the MainThread subclass overrides to move the work onto a background
 * thread.
 */
package net.obrarix.auth;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

final class FacebookResponseCallback implements GraphRequest.Callback {

    private final FacebookAuthHandler authHandler;

    private FacebookResponseCallback(FacebookAuthHandler authHandler) {
        this.authHandler = authHandler;
    }

    public static GraphRequest.Callback create(FacebookAuthHandler handler) {
        return new FacebookResponseCallback(handler);
    }

    @Override
    public void onCompleted(GraphResponse response) {
        authHandler.handleGraphResponse(response);
    }
}
