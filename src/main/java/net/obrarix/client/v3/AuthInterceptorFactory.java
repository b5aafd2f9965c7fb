/*
 * Lazily builds the single shared AuthInterceptor, wiring it to auth preferences, token headers
 * and the ClientFactory client on the application context.
 */
package net.obrarix.client.v3;

import android.content.Context;

import net.obrarix.preferences.AuthPreferences;

public final class AuthInterceptorFactory extends AuthInterceptor {

    private static AuthInterceptorFactory instance;
    private Context context;

    private AuthInterceptorFactory(Context context) {
        this.context = context;
    }

    public static AuthInterceptorFactory getInstance(Context context) {
        if (instance == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            // instance is assigned before ClientFactory is requested, because building
            // ClientFactory creates a ProductServiceClient that calls back into getInstance; that
            // nested call returns this instance instead of recursing.
            instance = new AuthInterceptorFactory(context.getApplicationContext());
            instance.tokenStore = new AuthPreferences(instance.context);
            instance.headers = DefaultHeaders.create(instance.context);
            instance.apiClient = ClientFactory.getInstance(instance.context);
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}
