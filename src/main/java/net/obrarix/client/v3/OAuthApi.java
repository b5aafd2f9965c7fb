package net.obrarix.client.v3;

import org.springframework.util.LinkedMultiValueMap;

/**
 * OAuth calls that return raw JSON objects instead of typed responses.
 */
public interface OAuthApi
{

    public abstract com.google.gson.h register(LinkedMultiValueMap<String, String> form);

    public abstract com.google.gson.h requestAccessToken(LinkedMultiValueMap<String, String> form);
}
