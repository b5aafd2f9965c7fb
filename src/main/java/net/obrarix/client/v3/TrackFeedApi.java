/*
 * Declares a track-feed call that posts a JSON request and returns a JSON reply, with settable
 * credentials and base URL.
 */
package net.obrarix.client.v3;

public interface TrackFeedApi
{

    public abstract com.google.gson.JsonElement fetchTrackFeed(com.google.gson.JsonElement request);

    public abstract void setAuthHeaders(org.springframework.http.HttpAuthentication headers);

    public abstract void setRootUrl(String rootUrl);
}
