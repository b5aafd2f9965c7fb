/*
 * Implements OAuthApi against a separate /oauth base, with the same RestTemplate setup as the
 * content client. Both calls post a String-valued form without an explicit Authorization header.
 * Each returns the reply as a Gson JsonElement, so the caller must read fields from the JSON tree
 * itself. Failures are rethrown as NestedRuntimeException while errorHandler is null; otherwise
 * the call returns null.
 */
package net.obrarix.client.v3;

import android.content.Context;

import java.util.ArrayList;

import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;

public final class OAuthApiClient
    implements OAuthApi
{

    private org.androidannotations.api.rest.RestErrorHandler errorHandler;
    private org.springframework.web.client.RestTemplate restClient;
    private String rootUrl;

    /**
     * Registers the same converters and the same two interceptors as the content client, so token
     * and registration requests also carry the version header and go through the auth interceptor.
     */
    public OAuthApiClient(Context context)
    {
        rootUrl = "https://api.service.example/oauth";
        restClient = new org.springframework.web.client.RestTemplate();
        restClient.getMessageConverters().clear();
        restClient.getMessageConverters().add(new org.springframework.http.converter.StringHttpMessageConverter());
        restClient.getMessageConverters().add(new FormHttpMessageConverter());
        restClient.getMessageConverters().add(new org.springframework.http.converter.json.GsonHttpMessageConverter());
        restClient.setInterceptors(new ArrayList());
        restClient.getInterceptors().add(AuthInterceptorFactory.getInstance(context));
        restClient.getInterceptors().add(AppVersionInterceptor.getInstance(context));
        restClient.setRequestFactory(new SimpleClientHttpRequestFactory());
    }

    /**
     * Posts the form to /token. All values are Strings, so the form converter encodes it as
     * application/x-www-form-urlencoded, and the Gson converter decodes the reply into a
     * JsonElement.
     */
    @Override
    public final com.google.gson.JsonElement requestAccessToken(LinkedMultiValueMap<String, String> form)
    {
        com.google.gson.JsonElement result;
        try
        {
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<Object>((Object) form);
            result = (com.google.gson.JsonElement)restClient.exchange((new StringBuilder()).append(rootUrl).append("/token").toString(), HttpMethod.POST, entity, com.google.gson.JsonElement.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            // Only whether errorHandler is null matters: null rethrows the failure, and non-null
            // turns it into a null result that callers must check.
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    /**
     * Follows the same steps as requestAccessToken, but posts to /registration.
     */
    @Override
    public final com.google.gson.JsonElement register(LinkedMultiValueMap<String, String> form)
    {
        com.google.gson.JsonElement result;
        try
        {
            org.springframework.http.HttpEntity entity = new org.springframework.http.HttpEntity<Object>((Object) form);
            result = (com.google.gson.JsonElement)restClient.exchange((new StringBuilder()).append(rootUrl).append("/registration").toString(), HttpMethod.POST, entity, com.google.gson.JsonElement.class).getBody();
        }
        catch(NestedRuntimeException e)
        {
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

}
