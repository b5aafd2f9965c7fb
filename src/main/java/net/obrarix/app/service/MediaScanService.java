/*
 * Keeps the provider's track and artist tables in step with two sources: MediaStore audio on the
 * device (type "local") and the response from googleMusicClient (type "gmusic"). Syncs start from
 * onStartCommand actions or from a ContentObserver on external audio. Preference flags mark a sync
 * in progress; they are reset in onCreate, set at the start of a sync and cleared in finally. Each
 * sync builds complete row lists first, then replaceLibrary deletes that type's rows and
 * bulk-inserts the new ones. The settings and googleMusicClient fields are assigned by
 * MediaScanService_ before its super.onCreate call.
 */
package net.obrarix.app.service;

import android.Manifest;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.client.googlemusic.GoogleMusicClient;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.AudikoProvider;
import net.obrarix.provider.localartist.LocalArtistColumns;
import net.obrarix.provider.localartist.LocalArtistContentValues;
import net.obrarix.provider.localartist.LocalArtistSelection;
import net.obrarix.provider.localtrack.LocalTrackColumns;
import net.obrarix.provider.localtrack.LocalTrackContentValues;
import net.obrarix.provider.localtrack.LocalTrackSelection;
import net.obrarix.ui.ToastHelper;

public class MediaScanService extends Service {

    /**
     * Holds the two progress flags that onStartCommand checks so it does not start a second sync
     * of the same kind.
     */
    AppPreferences settings;

    GoogleMusicClient googleMusicClient;

    /**
     * Created when the service object is constructed, so it posts to that thread's looper. Both
     * the observer and the toast after a remote sync use it.
     */
    private Handler handler = new Handler();

    private ContentObserver mediaObserver;

    public MediaScanService() {
        // Any change under the external audio URI, including its descendant URIs, triggers a full
        // local resync when read permission is granted. MediaScanService_ overrides
        // syncLocalLibrary, so there this call runs on a background thread.
        mediaObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (ContextCompat.checkSelfPermission(MediaScanService.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    syncLocalLibrary();
                }
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Clearing both flags at startup means a true value left from an earlier run cannot block
        // every later sync request.
        settings.getGmusicUpdateProgress().put(false);
        settings.getLocalLibraryUpdateProgress().put(false);

        getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops observer callbacks once the service is gone.
        getContentResolver().unregisterContentObserver(mediaObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Under START_STICKY the system may restart the service with a null intent, which this
        // check ignores. Unknown actions are ignored as well.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "net.audiko3.service.UPDATE_LOCAL_LIBRARY":
                    // When read permission is denied, the request does nothing.
                    if (!settings.getLocalLibraryUpdateProgress().get() &&
                            ContextCompat.checkSelfPermission(this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        syncLocalLibrary();
                    }
                    break;
                case "net.audiko3.service.UPDATE_GMUSIC_LIBRARY":
                    if (!settings.getGmusicUpdateProgress().get()) {
                        syncGMusicLibrary();
                    }
                    break;
            }
        }
        return START_STICKY;
    }

    /**
     * Rebuilds the "local" rows from MediaStore entries whose IS_MUSIC equals 1. Each entry
     * becomes a track row, and the first track seen for each artist also yields an artist row; a
     * null artist counts as one artist. Nothing is written until the whole cursor has been read.
     * Any Throwable is logged and swallowed, and finally clears the flag.
     */
    void syncLocalLibrary() {
        settings.getLocalLibraryUpdateProgress().put(true);
        try {
            ContentResolver contentResolver = getContentResolver();
            Cursor c;
            Set<String> artistSet = new HashSet<>();
            ArrayList<ContentValues> artistToBeInserted = new ArrayList<>();
            ArrayList<ContentValues> tracksToBeInserted = new ArrayList<>();
            c = contentResolver
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                            MediaStore.Audio.Media.IS_MUSIC + "=?", new String[]{"1"}, null);

            while (c != null && c.moveToNext()) {
                LocalTrackContentValues cv = new LocalTrackContentValues();
                String artist = c
                        .getString(c
                                .getColumnIndex(MediaStore.Audio.Media.ARTIST));
                cv.setArtist(artist);
                cv.setTitle(c.getString(c
                        .getColumnIndex(MediaStore.Audio.Media.TITLE)));
                cv.setFile(c.getString(c
                        .getColumnIndex(MediaStore.Audio.Media.DATA)));
                cv.setType("local");

                long albumId = c
                        .getLong(c
                                .getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                String albumArt = null;
                // Each track triggers one extra query, which finds its album row by ALBUM_ID to
                // read the cover path.
                Cursor album = contentResolver.query(
                        MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Audio.Albums._ID + "=?",
                        new String[]{String.valueOf(albumId)}, null);
                if (album != null && album.moveToNext()) {
                    albumArt = album.getString(album
                            .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                    if (!TextUtils.isEmpty(albumArt)) {
                        albumArt = "file://" + albumArt;

                        cv.setAlbumLogo(albumArt);
                        cv.setArtistLogo(albumArt);
                    }
                }

                // The album cursor is closed whether or not a matching row was found.
                if (album != null) {
                    album.close();
                }

                cv.setTrackId(c.getString(c
                        .getColumnIndex(MediaStore.Audio.Media._ID)));

                tracksToBeInserted.add(cv.getValues());

                if (!artistSet.contains(artist)) {
                    LocalArtistContentValues av = new LocalArtistContentValues();
                    av.setName(artist);
                    av.setType("local");
                    // The artist logo comes from that artist's first track, so it keeps the raw
                    // value read for that track, possibly null or empty, even if later tracks have
                    // art.
                    av.setLogo(albumArt);

                    artistSet.add(artist);
                    artistToBeInserted.add(av.getValues());
                }
            }

            if (c != null) {
                c.close();
            }

            // Runs only after the loop, so an error while reading leaves the previous local rows
            // in place.
            replaceLibrary("local", tracksToBeInserted, artistToBeInserted);
        } catch (Throwable e) {
            AnalyticsTracker.logException(e, "Unable to sync local library.");
        } finally {
            settings.getLocalLibraryUpdateProgress().put(false);
        }
    }

    /**
     * Expects a response shaped like {"data": {"items": [...]}}. A null response or a missing data
     * or items member becomes InvalidLibraryException, which the catch below treats like any other
     * error.
     */
    void syncGMusicLibrary() {
        settings.getGmusicUpdateProgress().put(true);
        try {
            JsonElement response = googleMusicClient.buildRingtoneQuery();

            if (response == null) {
                throw new InvalidLibraryException("google server error");
            }

            JsonObject data = response.getAsJsonObject().getAsJsonObject("data");
            if (data == null) {
                throw new InvalidLibraryException("data is empty");
            }

            JsonArray items = data.getAsJsonArray("items");
            if (items == null) {
                throw new InvalidLibraryException("items is empty");
            }

            Set<String> artistsInCollection = new HashSet<>();

            ArrayList<ContentValues> artistToBeInserted = new ArrayList<>();
            ArrayList<ContentValues> tracksToBeInserted = new ArrayList<>();

            for (JsonElement item : items) {
                JsonObject elem = item.getAsJsonObject();

                // Items flagged deleted are skipped; the deleted member may also be absent.
                if (elem.get("deleted") != null && elem.get("deleted").getAsBoolean()) {
                    continue;
                }

                LocalTrackContentValues cv = new LocalTrackContentValues();

                // id, artist and title must all be present. A missing one throws here and aborts
                // the whole sync before replaceLibrary, so the stored "gmusic" rows stay as they
                // were.
                String trackId = elem.get("id").getAsString();
                String artist = elem.get("artist").getAsString();

                cv.setArtist(artist);
                cv.setTitle(elem.get("title").getAsString());
                // The file column holds a path derived from the track id, not a URL from the
                // response.
                cv.setFile(GoogleMusicClient.getSongFilePath(this, trackId));
                cv.setType("gmusic");
                JsonArray albumArtRef = elem.getAsJsonArray("albumArtRef");
                String albumArt = "";
                // Only the first art reference is used; with none, the album logo is set to an
                // empty string.
                if (albumArtRef != null && albumArtRef.size() > 0) {
                    albumArt = albumArtRef.get(0).getAsJsonObject().get("url").getAsString();
                }
                cv.setAlbumLogo(albumArt);

                JsonArray artistArtRef = elem.getAsJsonArray("artistArtRef");

                String artistArt = "";

                if (artistArtRef != null && artistArtRef.size() > 0) {
                    artistArt = artistArtRef.get(0).getAsJsonObject().get("url").getAsString();
                }

                // Unlike the album logo, the artist logo is left unset when no artist art was
                // given.
                if (!TextUtils.isEmpty(artistArt)) {
                    cv.setArtistLogo(artistArt);
                }

                cv.setTrackId(trackId);

                tracksToBeInserted.add(cv.getValues());

                if (!artistsInCollection.contains(artist)) {
                    LocalArtistContentValues av = new LocalArtistContentValues();
                    av.setName(artist);
                    av.setType("gmusic");
                    if (!TextUtils.isEmpty(artistArt)) {
                        av.setLogo(artistArt);
                    }

                    artistsInCollection.add(artist);
                    artistToBeInserted.add(av.getValues());
                }
            }

            replaceLibrary("gmusic", tracksToBeInserted, artistToBeInserted);

            // Passes the handler created with the service; under MediaScanService_ this method
            // runs on a background thread.
            ToastHelper.showMessage(this, getString(R.string.google_music_sync_done), handler);
            AnalyticsTracker.sendEvent("GP_Music", "sync_button_press", "success");
        } catch (Throwable e) {
            AnalyticsTracker.sendEvent("GP_Music", "sync_button_press", "error");

            Crashlytics.logException(e);
        } finally {
            settings.getGmusicUpdateProgress().put(false);
            // The broadcast is sent after both success and failure, with the flag already cleared,
            // so listeners always learn that the sync has ended.
            sendBroadcast(new Intent("net.audiko3.service.UPDATE_GMUSIC_LIBRARY_DONE"));
        }
    }

    // Drops the stored tracks and artists of the given library type and inserts the new ones.
    private void replaceLibrary(String libName, ArrayList<ContentValues> tracks, ArrayList<ContentValues> artists) {

        // Each delete covers only rows whose type equals libName, so a local sync never touches
        // "gmusic" rows and vice versa. Tracks are replaced before artists.
        ContentResolver contentResolver = getContentResolver();

        LocalTrackSelection trackSelection = new LocalTrackSelection();
        trackSelection.whereType(libName);
        contentResolver.delete(
                AudikoProvider.buildUri(LocalTrackColumns.CONTENT_URI, false),
                trackSelection.getSelection(),
                trackSelection.getSelectionArgs());

        if (!tracks.isEmpty()) {
            contentResolver
                    .bulkInsert(LocalTrackColumns.CONTENT_URI, tracks.toArray(new ContentValues[tracks.size()]));
        } else {
            // When there is nothing to insert, observers of the URI are still notified of the
            // change.
            contentResolver.notifyChange(LocalTrackColumns.CONTENT_URI, null);
        }

        LocalArtistSelection trackSelectionArtist = new LocalArtistSelection();
        trackSelectionArtist.whereType(libName);
        contentResolver.delete(
                AudikoProvider.buildUri(LocalArtistColumns.CONTENT_URI, false),
                trackSelectionArtist.getSelection(),
                trackSelectionArtist.getSelectionArgs());

        if (!artists.isEmpty()) {
            contentResolver.bulkInsert(LocalArtistColumns.CONTENT_URI,
                    artists.toArray(new ContentValues[artists.size()]));
        } else {
            contentResolver.notifyChange(LocalArtistColumns.CONTENT_URI, null);
        }
    }

    /**
     * Raised only by the response checks in syncGMusicLibrary and caught there, so it never leaves
     * that method.
     */
    public class InvalidLibraryException extends Exception {

        public InvalidLibraryException(String msg) {
            super(msg);
        }
    }
}
