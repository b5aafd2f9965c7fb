/*
 * Posts a JSON request to a fixed track-feed path under a base URL that can be replaced, using the
 * credentials from setAuthHeaders as the Authorization header. Unlike the other clients, it
 * registers no interceptors, so no version header is added. It also catches nothing, so every
 * RestClientException reaches the caller.
 */
package net.obrarix.client.v3;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;

public final class TrackFeedApiClient
    implements TrackFeedApi
{

    private org.springframework.http.HttpAuthentication authHeaders;
    private String userAgent;
    private String rootUrl;
    private org.springframework.web.client.RestTemplate restClient;

    public TrackFeedApiClient()
    {
        userAgent = "";
        // Default base, used until setRootUrl replaces it.
        rootUrl = "https://mclients.googleapis.com/sj/v1.10";
        restClient = new org.springframework.web.client.RestTemplate();
        restClient.getMessageConverters().clear();
        restClient.getMessageConverters().add(new org.springframework.http.converter.StringHttpMessageConverter());
        restClient.getMessageConverters().add(new FormHttpMessageConverter());
        restClient.getMessageConverters().add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        restClient.setRequestFactory(new SimpleClientHttpRequestFactory());
    }

    @Override
    public final void setRootUrl(String rootUrl)
    {
        // The path is appended directly, so a base ending in a slash would give a double slash
        // before trackfeed, and a null base makes fetchTrackFeed throw NullPointerException.
        this.rootUrl = rootUrl;
    }

    @Override
    public final void setAuthHeaders(org.springframework.http.HttpAuthentication headers)
    {
        authHeaders = headers;
    }

    @Override
    public final com.google.gson.JsonElement fetchTrackFeed(com.google.gson.JsonElement request)
    {
        org.springframework.http.HttpHeaders headers = new org.springframework.http.HttpHeaders();
        headers.setAuthorization(authHeaders);
        org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<>(request, headers);
        // The query string is fixed: JSON output, updated-min 0 and include-tracks true. Gson
        // writes the JsonElement request body and decodes the reply.
        return (com.google.gson.JsonElement)restClient.exchange(rootUrl.concat("/trackfeed?alt=json&updated-min=0&include-tracks=true"), HttpMethod.POST, entity, com.google.gson.JsonElement.class).getBody();
    }
}
