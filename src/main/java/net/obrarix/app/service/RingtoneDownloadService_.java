/*
 * Subclass started for ringtone commands. It fills in the preferences and application fields
 * before the base onCreate runs, and it offers an intent builder. updateProgress and
 * cancelNotification post the base implementation to a main-looper handler, so callers on pool
 * threads return at once and the notification changes run in the order posted.
 */
package net.obrarix.app.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RingtoneDownloadService_ extends RingtoneDownloadService {

    /**
     * Every post goes to the main thread's queue, so the notification and lastProgress updates
     * themselves never run on pool threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RingtoneDownloadService_() {
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate, so both are set before any command can be queued.
        this.preferences = new AppPreferences(this);
        this.app = AudikoApp_.getInstance();
        super.onCreate();
    }

    public static RingtoneDownloadService_.Builder builder(Context context) {
        return new RingtoneDownloadService_.Builder(context);
    }

    @Override
    public void cancelNotification() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneDownloadService_.super.cancelNotification();
            }

        });
    }

    @Override
    public void updateProgress(final NotificationCompat.Builder builder, final int progress, final boolean isPreviewMode) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                RingtoneDownloadService_.super.updateProgress(builder, progress, isPreviewMode);
            }
        });
    }

    /**
     * Builds intents aimed at this subclass, so a started service has its fields filled in.
     */
    public static final class Builder extends ServiceIntentBuilder<RingtoneDownloadService_.Builder> {
        public Builder(Context context) {
            super(context, RingtoneDownloadService_.class);
        }
    }
}
