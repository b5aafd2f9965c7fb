package net.obrarix.client.v3;

/**
 * Fetches a track feed as JSON using caller-supplied auth headers.
 */
public interface TrackFeedApi
{

    public abstract com.google.gson.h fetchTrackFeed(com.google.gson.h request);

    public abstract void setAuthHeaders(org.springframework.http.b headers);
}
