/*
 * Turns an incoming push message into a system notification. The message extra holds a JSON
 * payload, and its alert text becomes the notification body. Tapping the notification sends a
 * broadcast within this app that carries the whole payload, which AudikoPushReceiver.onPushOpen
 * reads back under the same com.parse.Data key. Messages without that extra are ignored, and JSON
 * errors are printed and logged to Crashlytics.
 */
package net.obrarix.push.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;

import net.obrarix.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        String jsonString = bundle.getString("message");

        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            // getString throws when alert is absent, so control goes to the catch block and no
            // notification is shown.
            String alert = json.getString("alert");
            Intent intent = new Intent("com.parse.push.intent.OPEN");
            intent.setPackage(getPackageName());
            intent.putExtra("com.parse.Data",
                    jsonString);
            int flags = PendingIntent.FLAG_CANCEL_CURRENT;
            // Using the alert's hash as the request code gives different texts different pending
            // intents. Cancel-current replaces an older one with the same code, so its payload
            // extra is fresh.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    alert.hashCode(), intent, flags);

            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this);
            mBuilder.setSound(defaultSoundUri);

            // The fixed notification id 0 below means each new push replaces the previous
            // notification. The light blinks 2000 ms on and 3000 ms off.
            mBuilder.setContentTitle(getString(R.string.app_name))
                    .setContentText(alert)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setLights(Color.parseColor("blue"), 2000, 3000);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());


        } catch (JSONException ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
