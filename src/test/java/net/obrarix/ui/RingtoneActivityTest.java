/*
 * Checks the ringtone page for ringtone 128: its title, preview playback, similar list, share
 * link, download start and paywall redirect. Setup starts a ContentServer, points the client at
 * it, registers and loads the top ringtones. It also registers the preview url with Robolectric's
 * media player and records every player created, so a test can inspect the one the page made. Each
 * test opens the page through RingtoneActivity.launch from a plain host activity, as a list would,
 * then reads started intents or services from the shadows.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.service.RingtoneDownloadService_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.ringtone.RingtoneColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import content.ContentServer;

/** The ringtone page, opened from a list as the app opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneActivityTest {

    private ContentServer server;
    private String base;
    private AudikoApp app;
    /**
     * Filled by the create listener; the last entry is taken as the page's player, so a player
     * created after the page's own would be picked instead.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        base = "http://127.0.0.1:" + server.start(0);
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        new AppPreferences(app).getDebugServer().put(base);
        app.getClient().register("listener@example.com", "secret1");
        // Loads the top list before any page opens; top is the list that launch names.
        app.getClient().loadTopRingtones(0, true);
        // Registers the preview url as playable media for the shadow player, with a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/files/audio/128-preview.mp3"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every MediaPlayer created from here on is appended to players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition before each wait, idling the main looper and sleeping 20 ms between
     * tries. It fails with "timed out" once 10 seconds have passed without the condition holding.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Opens ringtone 128 of the top list the way the lists do. */
    private RingtoneSimilarActivity_ open(String source) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument is the source; the tests pass null, free and top.
        RingtoneActivity.launch(list, 128, "top", source);
        Intent intent = shadowOf(list).getNextStartedActivity();
        RingtoneSimilarActivity_ page = Robolectric.buildActivity(RingtoneSimilarActivity_.class, intent).setup().get();
        // Idling runs the work that setup posted to the main looper before the page is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * Counts provider rows for a type and typed id; try-with-resources closes the cursor even if
     * getCount throws.
     */
    private int count(String type, long typedId) {
        ContentResolver resolver = app.getContentResolver();
        try (Cursor c = resolver.query(RingtoneColumns.CONTENT_URI, null, "type=? AND typed_id=?",
                new String[]{type, String.valueOf(typedId)}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void opensTheRingtoneAndPlaysItsPreview() throws Exception {
        RingtoneSimilarActivity_ page = open(null);
        assertEquals("Echo Chamber", page.toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, page.alternateView.getVisibility());

        // The page's preview player must have the preview url as its data source, and a tap on
        // play must start it and switch the button's description to pause.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(base + "/files/audio/128-preview.mp3"), shadowOf(player).getDataSource());
        page.findViewById(R.id.play_ringtone_button).performClick();
        assertTrue(player.isPlaying());
        assertEquals(page.getString(R.string.description_pause), page.playPauseButton.getContentDescription());
    }

    @Test
    public void listsSimilarRingtones() throws Exception {
        RingtoneSimilarActivity_ page = open(null);
        // Waits for similar rows of 128 in the provider and a non-empty adapter, then requires the
        // adapter to show exactly as many items as there are rows.
        await(() -> count("similar", 128) > 0 && page.getAdapter() != null && page.getAdapter().getItemCount() > 0);
        assertEquals(count("similar", 128), page.getAdapter().getItemCount());
    }

    @Test
    public void sharesTheRingtoneLink() throws Exception {
        RingtoneSimilarActivity_ page = open(null);
        page.findViewById(R.id.share_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share tap starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent, and its
        // text must contain the base url followed by /r/128.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(base + "/r/128"));
    }

    @Test
    public void downloadButtonStartsTheDownload() throws Exception {
        RingtoneSimilarActivity_ free = open("free");
        free.findViewById(R.id.set_ringtone_button).performClick();
        // With source free, the tap must start the download service with the download action and
        // carry the source along.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RingtoneDownloadService_.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_DOWNLOAD_RINGTONE", service.getStringExtra("action"));
        assertEquals("free", service.getStringExtra("source"));
    }

    @Test
    public void lockedUserIsSentToThePaywall() throws Exception {
        // With the locked flag on, the same button must open one of the two payment screens and
        // start no service.
        new AppPreferences(app).getProductLocked().put(true);
        RingtoneSimilarActivity_ page = open("top");
        page.findViewById(R.id.set_ringtone_button).performClick();
        Intent paywall = shadowOf(page).getNextStartedActivity();
        assertTrue(paywall.getComponent().getClassName().matches(".*\\.(PaymentActivity_|PaymentThreeProducts_)"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
