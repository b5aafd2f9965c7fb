/*
 * Replaces the platform media store with an in-memory SQLite provider registered under
 * MediaStore.AUTHORITY and fills it with four audio rows in album 7: three music tracks and a
 * voice memo marked as not music. Each test opens the artist screen, runs by hand the scan service
 * it starts, and then follows rows by title on to the tracks screen and the editor. The titles
 * helper polls the laid-out rows, because the screens fill asynchronously.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.obrarix.R;
import net.obrarix.app.service.MediaScanService_;
import net.obrarix.editor.AudikoEditActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local library screens over songs held in the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class LocalMusicTest {

    /** The media store as a device holds it: audio and album rows in SQL tables, by URI. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * One in-memory database per provider instance, discarded when the test ends.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow MediaStore.Audio's column constants, so the app's projections
            // and selections run against these tables unchanged.
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist TEXT, album_id INTEGER, is_music INTEGER)");
            db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The table is the URI's last segment: the Media URI ends in "media" and the Albums
            // URI in "albums". Selection, arguments and sort pass straight through, with no
            // grouping.
            Cursor c = db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sort);
            // Ties the cursor to the queried URI, so the screen's observers watch that URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // SQLiteDatabase.insert returns the new row id, here the explicit _id given, or -1 if
            // the insert fails; e.g. song 3 yields .../media/3.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getLastPathSegment(), values, selection, args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getLastPathSegment(), selection, args);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME types are served.
            return null;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under the media store's authority, so resolver calls made with
        // MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Granted up front, so the screens query at once instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        song(1, "Harbor Lane", "Morning Light", "/sdcard/Music/morning_light.mp3", 1);
        song(2, "Harbor Lane", "Low Tide", "/sdcard/Music/low_tide.mp3", 1);
        song(3, "North Fields", "Paper Kites", "/sdcard/Music/paper_kites.mp3", 1);
        // is_music is 0 and the file sits outside Music, so the library must leave it out.
        song(4, "Recorder", "Voice memo", "/sdcard/Recordings/memo.m4a", 0);
        ContentValues album = new ContentValues();
        // Album 7 matches the album_id of every song, so each track resolves to this art path.
        album.put(MediaStore.Audio.Albums._ID, 7);
        album.put(MediaStore.Audio.Albums.ALBUM_ART, "/sdcard/Android/data/art/7.jpg");
        app.getContentResolver().insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
    }

    private void song(long id, String artist, String title, String path, int isMusic) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, id);
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        // Every song is placed in album 7.
        v.put(MediaStore.Audio.Media.ALBUM_ID, 7);
        v.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** The titles the screen's list shows, once it shows the expected number of them. */
    private static List<String> titles(Activity screen, int expected) throws InterruptedException {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.scrollable);
        List<String> titles = new ArrayList<>();
        // Up to 200 rounds of 10 ms sleep plus 20 ms of looper time; the last list read is
        // returned even when the count never matched, so the caller's assertion shows what was
        // there.
        for (int i = 0; i < 200 && titles.size() != expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Each round reads a fresh snapshot of the attached rows only; rows whose title view
            // is not a TextView are skipped.
            titles.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                View title = list.getChildAt(c).findViewById(R.id.title);
                if (title instanceof TextView) {
                    titles.add(((TextView) title).getText().toString());
                }
            }
        }
        return titles;
    }

    private static View row(Activity screen, String title) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.scrollable);
        for (int c = 0; c < list.getChildCount(); c++) {
            TextView t = (TextView) list.getChildAt(c).findViewById(R.id.title);
            // contentEquals compares against the CharSequence directly, with no toString.
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(c);
            }
        }
        // Fails the test, naming the title that no row showed.
        throw new AssertionError("no row " + title);
    }

    /** Opens the local library as the app does, and runs the media store scan it asks for. */
    private LocalArtistActivity_ openLibrary() {
        LocalArtistActivity_ screen = Robolectric.buildActivity(LocalArtistActivity_.class).setup().get();
        // The first service the library starts must be the scan.
        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals("net.audiko3.service.UPDATE_LOCAL_LIBRARY", scan.getAction());
        // Robolectric only records started services, so the scan is built and run here, before the
        // list is read.
        Robolectric.buildService(MediaScanService_.class, scan).create().startCommand(0, 1);
        return screen;
    }

    /** Opens the tracks screen the library starts for the artist picked. */
    private LocalTracksActivity_ openArtist(LocalArtistActivity_ library, String artist) throws InterruptedException {
        // Waits for both artist cards, since row only searches the rows already laid out.
        titles(library, 2);
        row(library, artist).performClick();
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(LocalTracksActivity_.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LocalTracksActivity_.class, started).setup().get();
    }

    @Test
    public void theLibraryListsTheDevicesSongsByArtist() throws Exception {
        LocalArtistActivity_ library = openLibrary();

        // music only (no voice memo), one card per artist
        assertEquals(Arrays.asList("Harbor Lane", "North Fields"), titles(library, 2));
    }

    @Test
    public void anArtistShowsThatArtistsTracks() throws Exception {
        LocalTracksActivity_ tracks = openArtist(openLibrary(), "Harbor Lane");

        // Low Tide comes before Morning Light, the reverse of the order they were inserted.
        assertEquals(Arrays.asList("Low Tide", "Morning Light"), titles(tracks, 2));
    }

    @Test
    public void pickingATrackOpensTheEditorOnItsFile() throws Exception {
        LocalTracksActivity_ tracks = openArtist(openLibrary(), "North Fields");
        // North Fields has one track; waiting for it lays out the row that is tapped next.
        titles(tracks, 1);

        row(tracks, "Paper Kites").performClick();

        Intent editor = shadowOf(tracks).getNextStartedActivity();
        assertEquals(AudikoEditActivity_.class.getName(), editor.getComponent().getClassName());
        // The editor receives the track's _data path as "fileName", with artist and title passed
        // alongside it.
        assertEquals("/sdcard/Music/paper_kites.mp3", editor.getStringExtra("fileName"));
        assertEquals("North Fields", editor.getStringExtra("artist"));
        assertEquals("Paper Kites", editor.getStringExtra("title"));
    }
}
