/*
 * Declares the two OAuth calls, registration and token request; each posts a form and returns the
 * reply as untyped JSON.
 */
package net.obrarix.client.v3;

import org.springframework.util.LinkedMultiValueMap;

public interface OAuthApi
{

    public abstract com.google.gson.JsonElement register(LinkedMultiValueMap<String, String> form);

    public abstract com.google.gson.JsonElement requestAccessToken(LinkedMultiValueMap<String, String> form);
}
