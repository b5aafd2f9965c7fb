/*
 * Drives the generated download service through its download, set-as, remove, cache and update
 * actions, each started from a builder intent and checked by what it leaves behind: broadcasts,
 * toasts, provider rows, files and the server's user list. setUp points the app at a local
 * ContentServer, signs a user up and loads the top list, so every test finds top rows to address
 * by their provider _id; the media store and contacts authorities are both backed by
 * MemoryProvider. Results arrive after start returns, so each check goes through await, which
 * keeps idling the main looper.
 */
package net.obrarix.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.provider.ringtone.RingtoneColumns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import content.ContentServer;

/** The download service's jobs, started with the intents the ringtone page sends. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneDownloadServiceTest {

    private ContentServer server;
    private int port;
    private AudikoApp app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer();
        // Port 0 lets the server take any free port; the returned port feeds the debug server
        // setting below.
        port = server.start(0);
        app = (AudikoApp) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + port);
        app.getClient().register("listener@example.com", "secret1");
        app.getClient().loadTopRingtones(0, true);
        // External storage reports available blocks rather than none, so a free-space query there
        // under Robolectric sees room to write.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Robolectric.setupContentProvider(MemoryProvider.class, "media");
        Robolectric.setupContentProvider(MemoryProvider.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between checks so posted toasts and
     * broadcasts are delivered; the final idle runs whatever was posted as the condition became
     * true, before the caller asserts.
     */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The provider row's _id, or -1 when no row of that type has the ringtone id; the service's
     * ringtone_id extra takes this _id, not the server's id.
     */
    private long rowId(String type, long ringtoneId) {
        try (Cursor c = resolver.query(RingtoneColumns.CONTENT_URI, null, "type=? AND ringtone_id=?",
                new String[]{type, String.valueOf(ringtoneId)}, null)) {
            return c.moveToFirst() ? c.getLong(c.getColumnIndex("_id")) : -1;
        }
    }

    private String localFile(String type, long ringtoneId) {
        try (Cursor c = resolver.query(RingtoneColumns.CONTENT_URI, null, "type=? AND ringtone_id=?",
                new String[]{type, String.valueOf(ringtoneId)}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("local_file")) : null;
        }
    }

    private void start(RingtoneDownloadService_.Builder builder) {
        // Runs onCreate then onStartCommand with start id 1; the work it starts completes later,
        // so callers follow with await.
        Robolectric.buildService(RingtoneDownloadService_.class, builder.get()).create().startCommand(0, 1);
    }

    private String mediaFile(Uri uri) {
        // Reads the _data column of the first row at the uri, the file path MemoryProvider keeps
        // for a media entry.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("_data"));
        }
    }

    @Test
    public void downloadStoresFileAndUserRowAndBroadcasts() throws Exception {
        start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_DOWNLOAD_RINGTONE")
                .extra("ringtone_id", rowId("top", 128)).extra("source", "top"));
        await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> i.getAction().equals("action.ringtone.downloaded")));

        // The first recorded broadcast is taken as the downloaded one, and its extra carries the
        // ringtone id 128, not the row _id that was sent.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(128, sent.getLongExtra("ringtone_id", -1));
        String file = localFile("user", 128);
        // The file is named after the ringtone id under the app's external files directory, and
        // the new user-type row points at it.
        assertEquals(new File(app.getExternalFilesDir(null), "128.mp3").getPath(), file);
        assertTrue(new File(file).length() > 0);
        assertEquals(1, app.getClient().loadUserRingtones(0, false));
    }

    @Test
    public void setsDefaultRingtoneNotificationAndAlarm() throws Exception {
        // The set_as extra is the index into this array: 0 ringtone, 1 notification, 2 alarm.
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int setAs = 0; setAs < 3; setAs++) {
            // type and toasts are copied into locals because the lambdas need effectively final
            // values.
            int type = types[setAs];
            start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_SET_RINGTONE")
                    .extra("ringtone_id", rowId("top", 127)).extra("set_as", setAs));
            await(() -> RingtoneManager.getActualDefaultRingtoneUri(app, type) != null);
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, type);
            assertEquals(localFile("top", 127), mediaFile(set));
            // Each set shows one toast, so after the third pass the count is 3; waiting for it
            // also lets the service finish before the next start.
            int toasts = setAs + 1;
            await(() -> ShadowToast.shownToastCount() == toasts);
        }
        // All three defaults resolve to one media entry; the query below, narrowed by
        // MemoryProvider to that entry's _id, shows it carries all three flags at once.
        Uri entry = RingtoneManager.getActualDefaultRingtoneUri(app, types[0]);
        assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(app, types[1]));
        assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(app, types[2]));
        try (Cursor c = resolver.query(entry, null, "is_ringtone AND is_notification AND is_alarm", null, null)) {
            assertEquals(1, c.getCount());
        }
        assertTrue(new File(localFile("top", 127)).exists());
        // The preference counts each set, so three passes give 3.
        assertEquals(3, (int) new AppPreferences(app).getSetRingtoneCount().get());
    }

    @Test
    public void setsContactRingtone() throws Exception {
        ContentValues contact = new ContentValues();
        contact.put("display_name", "Ada");
        // Inserting through the contacts authority lands in MemoryProvider, so contactUri ends in
        // a numeric _id.
        Uri contactUri = resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact);

        start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_SET_RINGTONE")
                .extra("ringtone_id", rowId("top", 126)).extra("set_as", 3).extra("contact_uri", contactUri));
        String[] ringtone = new String[1];
        // The one-element array lets the lambda hand the column's value out to the assertion after
        // await.
        await(() -> {
            try (Cursor c = resolver.query(contactUri, null, null, null, null)) {
                c.moveToFirst();
                ringtone[0] = c.getString(c.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
            }
            return ringtone[0] != null;
        });
        // custom_ringtone holds a media uri whose entry points at the same file as the top row.
        assertEquals(localFile("top", 126), mediaFile(Uri.parse(ringtone[0])));
        await(() -> ShadowToast.shownToastCount() == 1); // the service ends here, not in the next test
    }

    @Test
    public void deleteRemovesTheRingtoneLocallyAndOnTheServer() throws Exception {
        start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_DOWNLOAD_RINGTONE")
                .extra("ringtone_id", rowId("top", 125)).extra("source", "top"));
        // Waiting for both the user row and a broadcast means the download has finished before
        // removal starts.
        await(() -> rowId("user", 125) != -1 && !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(1, app.getClient().loadUserRingtones(0, false));

        start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_REMOVE_RINGTONE")
                .extra("ringtone_id", rowId("user", 125)));
        await(() -> rowId("user", 125) == -1);
        await(() -> app.getClient().loadUserRingtones(0, false) == 0);
        // The top row keeps its local file, so removal touches only the user copy.
        assertNotNull(localFile("top", 125));
    }

    /** A download that breaks off, or that the server answers with an error, leaves no file to pass as cached. */
    @Test
    public void failedDownloadLeavesNoFileToReuse() throws Exception {
        File cached = new File(app.getExternalFilesDir(null), "128.mp3");
        // A bare socket on a free port plays a server that promises 5000 bytes, sends 100, then
        // resets the connection.
        ServerSocket dropping = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = dropping.accept()) {
                socket.getInputStream().read(new byte[4096]);
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[100]);
                out.flush();
                // Waits, up to 500 tries of 10 ms, until the service has written those 100 bytes,
                // so the reset hits a partly written file that must then be gone.
                for (int i = 0; i < 500 && cached.length() < 100; i++) {
                    Thread.sleep(10);
                }
                socket.setSoLinger(true, 0); // the connection is reset partway through the body
            } catch (IOException | InterruptedException ignored) {
            }
        }).start();
        String[] urls = {"http://127.0.0.1:" + dropping.getLocalPort() + "/128.mp3",
                "http://127.0.0.1:" + port + "/files/uploads/none"}; // the server fails on this one
        for (int i = 0; i < urls.length; i++) {
            ContentValues row = new ContentValues();
            row.put("url_mp3", urls[i]);
            // Updates every row with ringtone id 128, whatever its type, so the top row addressed
            // below takes the new url.
            resolver.update(RingtoneColumns.CONTENT_URI, row, "ringtone_id=128", null);
            // One toast per attempt: after pass i the count is i + 1.
            int toasts = i + 1;
            start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_CACHE_RINGTONE")
                    .extra("ringtone_id", rowId("top", 128)));
            await(() -> ShadowToast.shownToastCount() == toasts);
            assertEquals(app.getString(R.string.errors_network_unavailable), ShadowToast.getTextOfLatestToast());
            // The url is the failure message, so a failing pass shows which case left a file
            // behind.
            assertFalse(urls[i], cached.exists());
        }
        dropping.close();
    }

    @Test
    public void updateNotSignedLikeTheAppIsDeletedAndNotOffered() throws Exception {
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "audiko.apk");
        // The update url serves an mp3, which cannot be an APK signed like the app.
        start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_INSTALL_UPDATE")
                .extra("update_url", "http://127.0.0.1:" + port + "/files/audio/128.mp3"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.error_unexpected), ShadowToast.getTextOfLatestToast());
        // The downloaded file is removed and no installer activity is started.
        assertFalse(apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateIsNotWrittenToTheSharedDownloadsFolder() throws Exception {
        // A file left in the shared downloads folder under the same name the update uses.
        File shared = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "audiko.apk");
        shared.getParentFile().mkdirs();
        Files.write(shared.toPath(), "another app's file".getBytes(StandardCharsets.UTF_8));
        start(RingtoneDownloadService_.builder(app).extra("action", "ACTION_INSTALL_UPDATE")
                .extra("update_url", "http://127.0.0.1:" + port + "/files/audio/128.mp3"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("another app's file", new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));
    }
}
