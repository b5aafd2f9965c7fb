/*
 * Reacts to a push token refresh by fetching a new token on a background thread, registering it
 * with the app's API and storing it in auth preferences.
 */
package net.obrarix.push.gcm;

import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceIDListenerService;

import java.io.IOException;

import net.obrarix.app.AudikoApp_;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.preferences.AuthPreferences;

public class IdService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                AuthPreferences mAuthPreferences = new AuthPreferences(IdService.this);
                // The stored token is cleared first, so if fetching fails with an IOException the
                // preference stays empty instead of keeping the stale value.
                mAuthPreferences.getGcmToken().put("");

                try {
                    com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(IdService.this);
                    final String senderId = "YOUR_GCM_SENDER_ID";
                    final String token = instanceID.getToken(senderId, "GCM");
                    RingtoneClientApi sNetworkingService = AudikoApp_.getInstance().getApi();
                    sNetworkingService.registerPushToken(token);
                    mAuthPreferences.getGcmToken().put(token);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

        }.execute();
    }
}
