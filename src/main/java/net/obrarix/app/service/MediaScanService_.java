/*
 * Subclass that fills in settings and googleMusicClient before the base onCreate needs them. It
 * moves both sync methods onto BackgroundExecutor, so calls from onStartCommand and the media
 * observer return at once. Its builder makes start intents aimed at this class, as BootReceiver
 * does.
 */
package net.obrarix.app.service;

import android.content.Context;

import net.obrarix.client.googlemusic.GoogleMusicClientFactory;
import net.obrarix.preferences.AppPreferences;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class MediaScanService_
        extends MediaScanService {


    public static MediaScanServiceBuilder builder(
            Context context) {
        return new MediaScanServiceBuilder(context);
    }

    @Override
    public final void onCreate() {
        // These assignments must come before super.onCreate, which writes the progress flags
        // through settings.
        settings = new AppPreferences(this);
        googleMusicClient =
                GoogleMusicClientFactory.getInstance(this);
        super.onCreate();
    }

    // Runs the library sync on a background thread.
    @Override
    public final void syncGMusicLibrary() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    // Runs the base implementation on the worker thread; any Throwable that
                    // escapes goes to the default uncaught exception handler.
                    MediaScanService_.super.syncGMusicLibrary();
                } catch (Throwable e_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e_);
                }
            }
        });

    }

    @Override
    public final void syncLocalLibrary() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public final void execute() {
                try {
                    MediaScanService_.super.syncLocalLibrary();
                } catch (Throwable e_) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e_);
                }
            }
        });

    }

    public static final class MediaScanServiceBuilder
            extends ServiceIntentBuilder<MediaScanServiceBuilder> {


        public MediaScanServiceBuilder(Context context) {
            super(context, MediaScanService_.class);
        }

    }
}
