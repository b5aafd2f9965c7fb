/*
 * Subclass started for wallpaper commands; it assigns the preferences and application fields
 * before the base onCreate builds the pool, and offers an intent builder.
 */
package net.obrarix.app.service;

import android.content.Context;

import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class WallpaperDownloadService_ extends WallpaperDownloadService {

    public WallpaperDownloadService_() {
    }

    @Override
    public void onCreate() {
        this.preferences = new AppPreferences(this);
        this.app = AudikoApp_.getInstance();
        super.onCreate();
    }

    /**
     * Builds intents aimed at this subclass, so a started service has its fields filled in.
     */
    public static WallpaperDownloadService_.Builder builder(Context context) {
        return new WallpaperDownloadService_.Builder(context);
    }

    public static final class Builder extends ServiceIntentBuilder<WallpaperDownloadService_.Builder> {
        public Builder(Context context) {
            super(context, WallpaperDownloadService_.class);
        }
    }
}
