package net.obrarix.client.v3;

import org.springframework.http.HttpMethod;
import org.springframework.http.a.p;
import org.springframework.http.converter.c_2;

/**
 * Unlike the other clients, this one installs no interceptors and posts to an absolute URL.
 */
public final class TrackFeedApiClient
    implements TrackFeedApi
{

    private org.springframework.http.b authHeaders;
    private String userAgent;
    private org.springframework.web.client.f restClient;

    public TrackFeedApiClient()
    {
        // userAgent is set here but never read in this class.
        userAgent = "";
        restClient = new org.springframework.web.client.f();
        restClient.c().clear();
        restClient.c().add(new org.springframework.http.converter.g());
        restClient.c().add(new c_2());
        restClient.c().add(new org.springframework.http.converter.b.a());
        restClient.a(new p());
    }

    @Override
    public final void setAuthHeaders(org.springframework.http.b headers)
    {
        // Must be called before fetchTrackFeed, otherwise null is passed to headers.a.
        authHeaders = headers;
    }

    @Override
    public final com.google.gson.h fetchTrackFeed(com.google.gson.h request)
    {
        org.springframework.http.d headers = new org.springframework.http.d();
        headers.a(authHeaders);
        org.springframework.http.c entity = new org.springframework.http.c<>(request, headers);
        // There is no catch here, so any request or conversion failure reaches the caller
        // directly.
        return (com.google.gson.h)restClient.a("https://mclients.googleapis.com/sj/v1.10/trackfeed?alt=json&updated-min=0&include-tracks=true", HttpMethod.POST, entity, com.google.gson.h.class).b();
    }
}
