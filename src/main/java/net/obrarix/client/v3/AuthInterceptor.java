package net.obrarix.client.v3;

import android.text.TextUtils;

import java.io.IOException;

import net.obrarix.preferences.AuthPreferences;

import org.springframework.http.HttpStatus;

public class AuthInterceptor implements org.springframework.http.a.h {

    AuthPreferences tokenStore;

    TokenHeaders headers;

    SyncClient apiClient;

    @Override
    public final org.springframework.http.a.i a(org.springframework.http.h request, byte[] body,
            org.springframework.http.a.f execution) throws IOException {
        org.springframework.http.a.i response = execution.a(request, body);

        if (response.c() == HttpStatus.UNAUTHORIZED) {
            // drop the rejected access token, then retry once after a successful refresh
            tokenStore.getAccessToken().put(null);

            final String refresh_token = tokenStore.getRefreshToken().get();

            if (!TextUtils.isEmpty(refresh_token)) {
                if (apiClient.refreshToken(refresh_token)) {

                    request.b().a(headers);

                    response = execution.a(request, body);
                }
            }
        }

        return response;
    }
}
