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
    private Context context2;

    private ClientFactory(Context context) {
        context2 = context;
    }

    public static ClientFactory getInstance(Context context) {
        if (instance == null) {
            org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            instance = new ClientFactory(context.getApplicationContext());
            instance.prefs = new AuthPreferences(instance.context2);
            instance.dataStore = new ExpPreferences(instance.context2);
            instance.settings = new AppPreferences(instance.context2);
            instance.signatureStore = new LicensePreferences(instance.context2);
            instance.app = AudikoApp_.getInstance();

            instance.interceptor = DefaultHeaders.create(instance.context2);
            instance.apiV3 = new AudikoApiClient(instance.context2);
            instance.oauthApi = new OAuthApiClient(instance.context2);
            instance.apiV4 = new ProductServiceClient(instance.context2);
            instance.context = instance.context2;
            instance.updateRootUrls();
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}
