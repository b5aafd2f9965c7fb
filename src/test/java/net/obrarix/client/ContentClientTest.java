/*
 * Calls the app's content client on the test thread against a fresh ContentServer per test,
 * checking both the counts its calls return and the rows they leave in the app's content
 * providers. The server's address goes into the debug server preference before each test, and
 * tests that need an unreachable server overwrite it. Later tests cover upload, token expiry and
 * refresh, and how network failures become ClientException messages.
 */
package net.obrarix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.client.v3.pojo.Ringtone;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.provider.collection.CollectionsContract;
import net.obrarix.provider.genre.GenresContract;
import net.obrarix.provider.product.ProductColumns;
import net.obrarix.provider.ringtone.RingtoneColumns;
import net.obrarix.provider.ringtone.RingtoneContentValues;
import net.obrarix.provider.wallpaper.WallpaperColumns;
import net.obrarix.provider.wallpapercollection.WallpaperCollectionColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import content.ContentServer;

/** The app's content API client against the replacement server on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ContentClientTest {

    private ContentServer server;
    private AudikoApp app;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer();
        // Port 0 gives a free port, so tests never clash over a fixed one.
        int port = server.start(0);
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + port);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = app.getContentResolver().query(uri, null, selection, args, null);
        // The finally closes the cursor even when getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void newUserRegistersLogsInRefreshesAndSyncs() throws Exception {
        RingtoneClientApi client = app.getClient();
        AuthPreferences auth = new AuthPreferences(app);
        assertTrue(!client.isLoggedIn());

        // register leaves the client logged in; changeCredentials with the same values still
        // yields a new access token.
        client.register("new.user@example.com", "secret1");
        assertTrue(client.isLoggedIn());
        String registered = auth.getAccessToken().get();
        client.changeCredentials("new.user@example.com", "secret1");
        assertNotEquals(registered, auth.getAccessToken().get());

        // The calls run in order on the test thread and each returns a count, so the tables below
        // are checked only once every call has come back.
        client.refresh();
        client.loadUserRingtones(0, true);
        client.loadCcTracks(0, true);
        client.sync();
        // The numbers are what the server's answers hold: 20 top ringtones, 5 genres, 3 wallpaper
        // collections.
        assertEquals(20, client.loadTopRingtones(0, true));
        assertEquals(5, client.loadGenres());
        assertEquals(3, client.loadWallpaperCollections());
        assertEquals(4, client.loadPage(21, 0, true));
        assertEquals(3, client.getLimit(0, true));
        assertEquals(3, client.searchRingtones("lila moon", 0, true));

        // The tables are counted after every call above, so each count reflects whichever of them
        // filled that table.
        assertEquals(3, count(ProductColumns.CONTENT_URI, "section=?", "product"));
        assertEquals(1, count(ProductColumns.CONTENT_URI, "section=?", "offers"));
        assertTrue(new AppPreferences(app).getProductLocked().get());
        assertEquals(20, count(RingtoneColumns.CONTENT_URI, "type=?", "top"));
        assertEquals(5, count(RingtoneColumns.CONTENT_URI, "type=?", "cc_track"));
        assertEquals(3, count(RingtoneColumns.CONTENT_URI, "type=?", "search"));
        assertEquals(5, count(GenresContract.CONTENT_URI, null));
        assertEquals(3, count(WallpaperCollectionColumns.CONTENT_URI, null));
        assertEquals(4, count(WallpaperColumns.CONTENT_URI, null));
        assertEquals(3, count(CollectionsContract.CONTENT_URI, null));
    }

    @Test
    public void uploadedRingtoneTakesItsServerIdAndIsListed() throws Exception {
        RingtoneClientApi client = app.getClient();
        client.register("maker@example.com", "secret1");
        File cut = File.createTempFile("cut", ".wav");
        Files.write(cut.toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3});
        // A local user row with the negative id -7 stands for the cut before it has a server id.
        new RingtoneContentValues().setRingtoneId(-7).setSongId(5003).setTitle("My cut").setType("user").setTypedId(-1L)
                .setLocalFile(cut.getPath()).setUpdateAt(1L).insert(app.getContentResolver());

        Ringtone uploaded = client.uploadRingtone(-7, 3000, 60000, 1000, 5003, cut.getPath());

        // After upload the row carries a positive server id and a url_short, and the server's user
        // list holds it.
        assertTrue(uploaded.getId() > 0);
        assertEquals(1, count(RingtoneColumns.CONTENT_URI, "ringtone_id=? AND url_short IS NOT NULL",
                String.valueOf(uploaded.getId())));
        assertEquals(1, client.loadUserRingtones(0, true));
    }

    @Test
    public void uploadedCutKeepsTheTitleAndArtistOfItsTags() throws Exception {
        app.getClient().register("tagger@example.com", "secret1");
        // A 50-byte WAV: RIFF size 42 is 50 minus the 8-byte header; the LIST chunk of 30 bytes
        // holds INFO, a 4-byte INAM title and a 5-byte IART artist padded with one zero to an even
        // length (4 + 8 + 4 + 8 + 6 = 30).
        ByteBuffer wav = ByteBuffer.allocate(50).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(42).put("WAVELIST".getBytes()).putInt(30).put("INFOINAM".getBytes()).putInt(4)
                .put("Cut\0IART".getBytes()).putInt(5).put("Lila\0\0".getBytes());
        File cut = File.createTempFile("cut", ".wav");
        Files.write(cut.toPath(), wav.array());

        Ringtone uploaded = app.getClient().uploadRingtone(-7, 3000, 60000, 1000, 0, cut.getPath());

        assertEquals("Cut", uploaded.getTitle());
        assertEquals("Lila", uploaded.getArtist());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        RingtoneClientApi client = app.getClient();
        client.register("expiring@example.com", "secret1");
        String expired = new AuthPreferences(app).getAccessToken().get();
        // Expiring tokens on the server makes the stored token stale; a positive count shows the
        // client refreshed and retried.
        server.expireAccessTokens();

        assertTrue(client.fetchNotifications(0, true) > 0);
        assertNotEquals(expired, new AuthPreferences(app).getAccessToken().get());
    }

    @Test
    public void unknownTokenFailsWithInvalidToken() {
        try {
            // No user was registered, so the refresh sends a token the server does not know.
            app.getClient().refresh();
            fail();
        } catch (ClientException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid token"));
        }
    }

    @Test
    public void signingInWithNoNameResolutionSaysTheNetworkIsUnavailable() throws Exception {
        new AppPreferences(app).getDebugServer().put("http://content.invalid"); // a name that does not resolve
        try {
            app.getClient().register("offline@example.com", "secret1");
            fail();
        } catch (ClientException e) {
            // An unresolvable host is reported as the network being unavailable.
            assertEquals(app.getString(R.string.errors_network_unavailable), e.getMessage());
        }
    }

    @Test
    public void networkFailureBecomesClientException() throws Exception {
        // Binding and closing a free port leaves a port with no listener, so connections to it are
        // refused.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + closed);
        try {
            app.getClient().fetchNotifications(0, true);
            fail();
        } catch (ClientException e) {
            assertEquals(app.getString(R.string.errors_network_unavailable), e.getMessage());
        }
        try {
            app.getClient().register("offline@example.com", "secret1");
            fail();
        } catch (ClientException e) {
            // The same refused connection gives register the unexpected-error message, not the
            // network one, unlike the unresolvable host in the test above.
            assertEquals(app.getString(R.string.errors_unexpected), e.getMessage());
        }
    }
}
