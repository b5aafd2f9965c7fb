/*
 * Starts a TrackFeedServer on a free port before each test and points the track feed setting at
 * it, then starts MediaScanService_ with the library-update action and waits for its done
 * broadcast. column reads the gmusic rows back from the content provider in ascending order to
 * compare what the sync stored. stopFeed shuts the server after each test so its port is freed.
 */
package net.obrarix.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.provider.localartist.LocalArtistColumns;
import net.obrarix.provider.localtrack.LocalTrackColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feed.TrackFeedServer;

/** The music-library sync against the replacement feed server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class LibrarySyncTest {

    /**
     * The service's completion broadcast; sync requires it exactly once.
     */
    private static final String DONE = "net.audiko3.service.UPDATE_GMUSIC_LIBRARY_DONE";

    private TrackFeedServer feed;

    @Before
    public void startFeed() throws Exception {
        feed = new TrackFeedServer();
        // start(0) picks a free port and returns it, which then goes into the feed address along
        // with the /sj/v1.10 path.
        int port = feed.start(0);
        new AppPreferences(RuntimeEnvironment.getApplication()).getTrackFeedServer().put("http://127.0.0.1:" + port + "/sj/v1.10");
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Runs the scan service on the intent the sync card sends, until it broadcasts that it is done. */
    private void sync() throws InterruptedException {
        Intent intent = MediaScanService_.builder(RuntimeEnvironment.getApplication())
                .action("net.audiko3.service.UPDATE_GMUSIC_LIBRARY").get();
        // startCommand(0, 1) delivers the intent with no flags as start id 1.
        Robolectric.buildService(MediaScanService_.class, intent).create().startCommand(0, 1);
        // At most 200 polls of 25 ms, about five seconds, idling the main looper so work posted
        // back to it runs.
        for (int i = 0; i < 200 && !broadcasts().contains(DONE); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Counting instead of checking presence catches a service that announces done twice.
        assertEquals(1, broadcasts().stream().filter(DONE::equals).count());
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private List<String> column(android.net.Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, "type=?", new String[]{"gmusic"}, column + " ASC")) {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws on an unknown column name rather than returning -1.
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    @Test
    public void syncAddsTheFeedsTracksAndBroadcastsDone() throws Exception {
        // The stored sign-in token is what the feed needs to accept the request.
        new AuthPreferences(RuntimeEnvironment.getApplication()).getGoogleMusicToken().put("sj-token");

        sync();

        // the deleted track is left out; each artist is listed once
        assertEquals(Arrays.asList("Low Tide", "Morning Light", "Paper Kites"), column(LocalTrackColumns.CONTENT_URI, "title"));
        assertEquals(Arrays.asList("Harbor Lane", "North Fields"), column(LocalArtistColumns.CONTENT_URI, "name"));
        // The in-progress flag is cleared once the sync ends.
        assertEquals(false, new AppPreferences(RuntimeEnvironment.getApplication()).getGmusicUpdateProgress().get());
    }

    @Test
    public void aRefusedFeedAddsNothingAndStillBroadcastsDone() throws Exception {
        // no sign-in token: the feed answers 401
        sync();

        // Nothing is stored, while sync still saw exactly one done broadcast.
        assertEquals(Collections.emptyList(), column(LocalTrackColumns.CONTENT_URI, "title"));
    }
}
