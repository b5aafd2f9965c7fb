package net.obrarix.client.googlemusic;

import android.content.Context;

/**
 * Gives the screens and the scan service their music-library client.
 */
public final class GoogleMusicClientFactory {

    private GoogleMusicClientFactory() {
    }

    public static GoogleMusicClient getInstance(Context context) {
        return new GoogleMusicClient(context.getApplicationContext());
    }
}
