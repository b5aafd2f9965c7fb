/*
 * Logs the extras of each start intent as one warning entry, with one key=value line per extra,
 * and logs nothing for a null intent or one without extras.
 */
package com.ironsource.mobilcore;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Receives the reports built by MobileCoreReportIntent and writes each one to the log.
 */
public class MobileCoreReport extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            StringBuilder report = new StringBuilder();
            for (String key : extras.keySet()) {
                report.append(key).append('=').append(extras.get(key)).append('\n');
            }
            Log.w("MobileCoreReport", report.toString());
        }
        // Stopping with startId leaves the service running if a newer start arrived in the
        // meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
