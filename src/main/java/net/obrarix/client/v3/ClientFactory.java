/*
 * Lazily builds the single shared SyncClient on the application context. It fills the client's
 * preference stores, app reference, token headers and three API clients, then runs updateRootUrls.
 * The instance is assigned first because constructing ProductServiceClient reaches
 * AuthInterceptorFactory, which, if built in that call, asks this class again and so receives the
 * partly built instance.
 */
package net.obrarix.client.v3;

import android.content.Context;

import net.obrarix.app.AudikoApp_;
import net.obrarix.client.api.ProductServiceClient;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.ExpPreferences;
import net.obrarix.preferences.LicensePreferences;

public final class ClientFactory extends SyncClient {

    private static ClientFactory instance;
    private Context appContext;

    private ClientFactory(Context context) {
        appContext = context;
    }

    public static ClientFactory getInstance(Context context) {
        if (instance == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            // Taking the application context keeps the singleton from holding an Activity or
            // another short-lived context passed by the caller.
            instance = new ClientFactory(context.getApplicationContext());
            instance.prefs = new AuthPreferences(instance.appContext);
            instance.dataStore = new ExpPreferences(instance.appContext);
            instance.settings = new AppPreferences(instance.appContext);
            instance.signatureStore = new LicensePreferences(instance.appContext);
            instance.app = AudikoApp_.getInstance();

            instance.interceptor = DefaultHeaders.create(instance.appContext);
            instance.apiV3 = new AudikoApiClient(instance.appContext);
            instance.oauthApi = new OAuthApiClient(instance.appContext);
            instance.apiV4 = new ProductServiceClient(instance.appContext);
            instance.context = instance.appContext;
            // Runs last, once apiV3, oauthApi and apiV4 are all set.
            instance.updateRootUrls();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}
