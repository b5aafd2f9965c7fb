package net.obrarix.client.v3;

import android.content.Context;

import java.util.ArrayList;

import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.a.p;
import org.springframework.http.converter.c_2;
import org.springframework.util.LinkedMultiValueMap;

/**
 * OAuthApi over the oauth base URL with the same converters and interceptors as AudikoApiClient.
 */
public final class OAuthApiClient
    implements OAuthApi
{

    private org.androidannotations.api.b.a errorHandler;
    private org.springframework.web.client.f restClient;
    private String rootUrl;

    public OAuthApiClient(Context context)
    {
        rootUrl = "https://api.service.example/oauth";
        restClient = new org.springframework.web.client.f();
        // Same converter setup as AudikoApiClient so bodies are encoded and decoded alike.
        restClient.c().clear();
        restClient.c().add(new org.springframework.http.converter.g());
        restClient.c().add(new c_2());
        restClient.c().add(new org.springframework.http.converter.b.a());
        // Replacing the list before adding keeps the interceptor set to exactly these two.
        restClient.a(new ArrayList());
        restClient.b().add(AuthInterceptorFactory.getInstance(context));
        restClient.b().add(AppVersionInterceptor.getInstance(context));
        restClient.a(new p());
    }

    @Override
    public final com.google.gson.h requestAccessToken(LinkedMultiValueMap<String, String> form)
    {
        com.google.gson.h result;
        try
        {
            // No auth headers are attached; only the form body is sent.
            org.springframework.http.c entity = new org.springframework.http.c<>(form);
            result = (com.google.gson.h)restClient.a((new StringBuilder()).append(rootUrl).append("/token").toString(), HttpMethod.POST, entity, com.google.gson.h.class).b();
        }
        catch(NestedRuntimeException e)
        {
            // errorHandler is never set here, so failures always propagate to the caller.
            if(errorHandler == null)
            {
                throw e;
            }
            result = null;
        }
        return result;
    }

    @Override
    public final com.google.gson.h register(LinkedMultiValueMap<String, String> form)
    {
        com.google.gson.h result;
        try
        {
            org.springframework.http.c entity = new org.springframework.http.c<>(form);
            result = (com.google.gson.h)restClient.a((new StringBuilder()).append(rootUrl).append("/registration").toString(), HttpMethod.POST, entity, com.google.gson.h.class).b();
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
