package net.obrarix.client.googlemusic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.obrarix.client.v3.TrackFeedApi;
import net.obrarix.client.v3.TrackFeedApiClient;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;

import org.apache.commons.io.IOUtils;
import org.springframework.http.HttpAuthentication;

/**
 * The user's music library: reads its track feed with the token the "sj" sign-in stored, and
 * fetches a track's file into the place getSongFilePath names.
 */
public class GoogleMusicClient {

    private final Context context;
    private final AuthPreferences authPrefs;
    private final AppPreferences settings;
    private final TrackFeedApi feedApi;

    GoogleMusicClient(Context context) {
        this.context = context;
        this.authPrefs = new AuthPreferences(context);
        this.settings = new AppPreferences(context);
        this.feedApi = new TrackFeedApiClient();
    }

    private String authHeader() {
        return "GoogleLogin auth=" + authPrefs.getGoogleMusicToken().get();
    }

    /** The whole track feed of the signed-in library, as the feed answers it. */
    public JsonElement buildRingtoneQuery() {
        feedApi.setRootUrl(settings.getTrackFeedServer().get());
        feedApi.setAuthHeaders(new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return authHeader();
            }
        });
        return feedApi.fetchTrackFeed(new JsonObject());
    }

    /** Where a library track is kept on the device once fetched. */
    public static String getSongFilePath(Context context, String trackId) {
        return new File(new File(context.getFilesDir(), "gmusic"), trackId + ".mp3").getPath();
    }

    /** Fetches the track's audio into getSongFilePath; returns that file. */
    public File downloadSong(String trackId) throws IOException {
        File file = new File(getSongFilePath(context, trackId));
        file.getParentFile().mkdirs();
        URL url = new URL(settings.getTrackFeedServer().get() + "/mplay?songid=" + URLEncoder.encode(trackId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", authHeader());
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            IOUtils.copy(in, out);
        } finally {
            connection.disconnect();
        }
        return file;
    }
}
