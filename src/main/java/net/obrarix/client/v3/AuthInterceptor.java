/*
 * Wraps every request of the client it is registered on and handles an authorization failure by
 * refreshing the token through apiClient and re-sending. A missing refresh token or a failed
 * refresh leaves the 401 response as the result.
 */
package net.obrarix.client.v3;

import android.text.TextUtils;

import java.io.IOException;

import net.obrarix.preferences.AuthPreferences;

import org.springframework.http.HttpStatus;

public class AuthInterceptor implements org.springframework.http.client.ClientHttpRequestInterceptor {

    AuthPreferences tokenStore;

    TokenHeaders headers;

    SyncClient apiClient;

    @Override
    public final org.springframework.http.client.ClientHttpResponse intercept(org.springframework.http.HttpRequest request, byte[] body,
            org.springframework.http.client.ClientHttpRequestExecution execution) throws IOException {
        org.springframework.http.client.ClientHttpResponse response = execution.execute(request, body);

        if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
            // drop the rejected access token, then retry once after a successful refresh
            tokenStore.getAccessToken().put(null);

            final String refresh_token = tokenStore.getRefreshToken().get();

            if (!TextUtils.isEmpty(refresh_token)) {
                if (apiClient.refreshToken(refresh_token)) {

                    // TokenHeaders builds its value from tokenStore when read, so the header
                    // carries whatever access token is stored after the refresh.
                    request.getHeaders().setAuthorization(headers);

                    // The first response is closed before re-executing, and the retried response
                    // is returned whatever its status.
                    response.close();
                    response = execution.execute(request, body);
                }
            }
        }

        return response;
    }
}
