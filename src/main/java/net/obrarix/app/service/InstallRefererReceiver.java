/*
 * Handles an install referrer broadcast: the "referrer" extra is split into key/value pairs, the
 * intent is passed to the analytics campaign receiver, the source is saved and reported, and a
 * ringtone id is stored when one is present. When the package name is "net.obrarix", two source
 * values also start a background lookup of a promo end date. If the current time is still before
 * that date, the promo is written to preferences and announced by broadcast. Those writes happen
 * later, on the main thread, after onReceive has returned.
 */
package net.obrarix.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;

import org.apache.http.impl.cookie.DateUtils;

public class InstallRefererReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallRefererReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The map stays empty when the intent or its "referrer" extra is missing, so every lookup
        // below then yields null.
        HashMap<String, String> referrerParams = new HashMap<>();
        if (intent != null && intent.hasExtra("referrer")) {
            String referrer = intent.getStringExtra("referrer");
            for (String param : referrer.split("&")) {
                // Each &-separated piece is URL-decoded before it is split on "=", and only pieces
                // with exactly one "=" are kept. For example, "utm_source=face_on&x&a=b=c" keeps
                // only utm_source→face_on. A repeated key keeps its last value.
                String[] vars = URLDecoder.decode(param).split("=");
                if (vars.length == 2) {
                    referrerParams.put(vars[0], vars[1]);
                }
            }
        }

        // The unchanged intent goes on to the analytics library's own referrer receiver.
        new CampaignTrackingReceiver().onReceive(context, intent);

        final String idRingtone = referrerParams.get("ringtone_id");
        final String utmSource = referrerParams.get("utm_source");
        final String utmCampaign = referrerParams.get("utm_campaign");

        final AppPreferences preferences = new AppPreferences(context);

        // This write happens on every broadcast, including when the referrer carried no
        // utm_source.
        preferences.getUtmSource().put(utmSource);

        AnalyticsTracker.sendEvent("app_action", utmSource, utmCampaign);

        // Promo handling runs only for this exact package name; the storage and tracking steps run
        // for any package.
        boolean isMyPlay = context.getPackageName().equals("net.obrarix");
        if (isMyPlay) {
            if ("appoftheday".equals(utmSource) && "audiko_adfree".equals(utmCampaign)) {
                AnalyticsTracker.sendEvent("app_action", "promo", "appoftheday_asked");
                // doInBackground reads the end date from the app container. onPostExecute, which
                // writes preferences and sends the broadcast, runs on the main thread.
                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        AudikoApp audiko = AudikoApp_.getInstance();
                        return audiko.getContainer().getString("appoftheday_promo_end_date");
                    }

                    @Override
                    protected void onPostExecute(Object value) {
                        String date = (String) value;
                        if (!TextUtils.isEmpty(date)) {
                            try {
                                // The container value must use the yyyy-MM-dd form. The promo
                                // applies only while the current time is strictly before the
                                // parsed date, and a value that fails to parse is only logged.
                                Date end = DateUtils.parseDate(date, new String[]{"yyyy-MM-dd"});
                                if (Calendar.getInstance().getTime().before(end)) {
                                    AppPreferences prefs = new AppPreferences(context);
                                    // Stores the promo name and turns off both the locked and the
                                    // ads flags before PROMO_UPDATE is broadcast.
                                    prefs.getPromoName().put("appoftheday");
                                    prefs.getEnableLocked().put(false);
                                    prefs.getEnableAds().put(false);

                                    AnalyticsTracker.sendEvent("app_action", "promo", "appoftheday_used");
                                    context.sendBroadcast(new Intent("net.obrarix.PROMO_UPDATE"));
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Can't set Campaign : " + e.getMessage());
                            }
                        }
                    }
                };
                task.execute();
            } else if ("face_on".equals(utmSource)) {
                AnalyticsTracker.sendEvent("app_action", "promo", "face_on_asked");

                AsyncTask task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        AudikoApp audiko = AudikoApp_.getInstance();
                        return audiko.getContainer().getString("face_on_promo_end_date");
                    }

                    @Override
                    protected void onPostExecute(Object value) {
                        String date = (String) value;
                        if (!TextUtils.isEmpty(date)) {
                            try {
                                Date end = DateUtils.parseDate(date, new String[]{"yyyy-MM-dd"});
                                if (Calendar.getInstance().getTime().before(end)) {
                                    AppPreferences prefs = new AppPreferences(context);
                                    prefs.getPromoName().put("face_on");
                                    prefs.getEnableAds().put(false);

                                    AnalyticsTracker.sendEvent("app_action", "promo", "face_on_used");
                                    context.sendBroadcast(new Intent("net.obrarix.PROMO_UPDATE"));
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "Can't set Campaign : " + e.getMessage());
                            }
                        }
                    }
                };
                task.execute();
            }
        }

        // Runs at once, without waiting for the promo tasks. An empty or absent ringtone_id leaves
        // the stored value unchanged.
        if (!TextUtils.isEmpty(idRingtone)) {
            preferences.getRingId().put(idRingtone);
        }
    }
}
