/*
 * Exercises the push, token and boot entry points under Robolectric, reaching them the way the
 * system would. GcmService and IdService are built and started with the platform's intents, while
 * push opens and boot are sent as broadcasts scoped to the app's package. Each test then reads
 * what the app did from Robolectric shadows: posted notifications, the next started activity or
 * the next started service. A loopback ContentServer is started for every test, with the
 * debug-server preference pointed at it, and it records the push tokens the app registers.
 */
package net.obrarix.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

import net.obrarix.app.AudikoApp_;
import net.obrarix.app.service.MediaScanService_;
import net.obrarix.deeplink.DeepLinker;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.push.gcm.GcmService;
import net.obrarix.push.gcm.IdService;
import net.obrarix.ui.LauncherActivity_;
import net.obrarix.ui.MainPageActivity_;
import net.obrarix.ui.PaymentActivity_;
import net.obrarix.ui.RingtoneSimilarActivity_;
import net.obrarix.ui.TutorialActivity_;
import net.obrarix.ui.WallpaperActivity_;
import net.obrarix.ui.WallpaperListActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import content.ContentServer;

/** Push messages, push opens and boot, delivered as Android delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The application Robolectric creates for each test; the shadows below are read through it.
     */
    private Application app;
    /**
     * Content server for this test only, started in setUp and stopped in tearDown.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; start returns the bound port, which is written
        // into the debug-server preference so the app's client calls this server.
        app = RuntimeEnvironment.getApplication();
        server = new ContentServer();
        new AppPreferences(app).getDebugServer().put("http://127.0.0.1:" + server.start(0));
    }

    @After
    public void tearDown() {
        // Stopping here frees the port even when an assertion failed, so the next test starts its
        // own server.
        server.stop();
    }

    @Test
    public void gcmMessageWithAnAlertPostsANotificationThatOpensThePush() {
        // The alert becomes the notification text, and the whole payload string is expected back,
        // unchanged, in the tap intent.
        String json = "{\"alert\":\"New ringtones are in\",\"item_id\":42}";
        // Built like a c2dm RECEIVE delivery: the sender goes in "from" and the JSON payload in
        // "message".
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "1234567890").putExtra("message", json);

        // create then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, as a system start would.
        Robolectric.buildService(GcmService.class, message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New ringtones are in", shadowOf(posted.get(0)).getContentText().toString());
        // contentIntent is a PendingIntent; its shadow gives back the intent a tap on the
        // notification would send.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals("com.parse.push.intent.OPEN", tap.getAction());
        // The data extra carries the exact JSON received, so the open handler sees the same fields
        // the message had.
        assertEquals(json, tap.getStringExtra("com.parse.Data"));
    }

    @Test
    public void gcmMessageWithoutAnAlertPostsNothing() {
        // Same delivery with no sender and a payload that has an item_id but no alert.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"item_id\":42}");

        Robolectric.buildService(GcmService.class, message).create().startCommand(0, 1);

        // A payload without an alert must post no notification at all.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void tokenRefreshRegistersTheNewTokenWithTheServer() throws Exception {
        // A user is registered on the test server first, so the token refresh runs with an account
        // logged in.
        AudikoApp_.getInstance().getClient().register("push@example.com", "secret1");

        // The InstanceID action starts IdService's token refresh.
        Robolectric.buildService(IdService.class, new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);

        AuthPreferences auth = new AuthPreferences(app);
        // The work finishes asynchronously: up to 200 rounds of 25 ms, about 5 s, idling the main
        // looper each round until a token is stored.
        for (int i = 0; i < 200 && auth.getGcmToken().get().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server must hold exactly one token, the same one the app stored.
        assertEquals(Collections.singletonList(auth.getGcmToken().get()), server.pushTokens());
    }

    /**
     * Sends the open broadcast to this package only, idles so the receiver runs, and returns the
     * activity it started, or null if it started none.
     */
    private Intent pushOpen(String json) {
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", json));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openingARingtonePushStartsTheLauncherWithThatRingtone() {
        Intent started = pushOpen("{\"alert\":\"Hear this\",\"action\":\"net.audiko.action.RINGTONE\",\"item_id\":42}");

        assertEquals("net.obrarix.ui.LauncherActivity_", started.getComponent().getClassName());
        // The default of -1 makes a missing or non-long item_id fail this check.
        assertEquals(42L, started.getLongExtra("item_id", -1));
        assertEquals("default", started.getStringExtra("source"));
        // Masking isolates the NEW_TASK bit, which an activity started from a receiver's
        // non-activity context needs.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The screen the main page opens for a push, reached as the launcher hands over in openMainPage. */
    private Intent opened(Class<?> screen, String action, String fields) {
        // fields is spliced in after the action, so it must be empty or start with a comma, e.g.
        // ",\"item_id\":131".
        Intent launch = pushOpen("{\"alert\":\"Look\",\"action\":\"" + action + "\"" + fields + "}");
        // The launcher is only instantiated, never put through its lifecycle; the deep linker is
        // handed it together with the main page intent, and the page intent it starts is read
        // next.
        DeepLinker.getInstance().startDeepLink(Robolectric.buildActivity(LauncherActivity_.class, launch).get(),
                MainPageActivity_.builder(app).get());
        // setup runs create, start and resume, so the page acts on the deep link it was given.
        Activity page = Robolectric.buildActivity(MainPageActivity_.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(page).getNextStartedActivity();
        // Compares class names, with null on both sides when no screen is expected.
        assertEquals(screen == null ? null : screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    @Test
    public void openingAnActionPushOpensTheScreenItNamesThroughTheMainPage() {
        // Granted before any page opens, since opened reads only the first activity the page
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE); // the page then asks for nothing
        Intent ringtone = opened(RingtoneSimilarActivity_.class, "net.audiko.action.RINGTONE", ",\"item_id\":131");
        assertEquals(131L, ringtone.getLongExtra("ringtoneId", -1));
        assertEquals("default", ringtone.getStringExtra("source"));
        // RINGTONE_FREE reaches the same screen and changes only the source, from "default" to
        // "free".
        assertEquals("free", opened(RingtoneSimilarActivity_.class, "net.audiko.action.RINGTONE_FREE", ",\"item_id\":131")
                .getStringExtra("source"));
        assertEquals("30percent_discount_true", opened(PaymentActivity_.class, "net.audiko.action.PAY",
                ",\"discount\":\"30percent_discount_true\"").getStringExtra("discount"));
        // With both ids the WALLPAPER action opens the single wallpaper, 301.
        assertEquals(301L, opened(WallpaperActivity_.class, "net.obrarix.action.WALLPAPER",
                ",\"wallpaper_collection_id\":21,\"wallpaper_id\":301").getLongExtra("wallpaperId", -1));
        // The same action with only a collection id opens the collection list instead.
        assertEquals(22L, opened(WallpaperListActivity_.class, "net.obrarix.action.WALLPAPER",
                ",\"wallpaper_collection_id\":22").getLongExtra("collectionId", -1));
        // The "tutorial" payload key arrives as the "section" extra.
        assertEquals("wallpaper", opened(TutorialActivity_.class, "net.obrarix.action.TUTORIAL", ",\"tutorial\":\"wallpaper\"")
                .getStringExtra("section"));
        opened(null, "net.audiko.action.RINGTONE", ""); // no id: the main page only
    }

    @Test
    public void openingAnUpdatePushOpensTheStore() {
        Intent started = pushOpen("{\"alert\":\"Update\",\"action\":\"net.obrarix.action.UPDATE\"}");

        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store URI is built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), started.getDataString());
    }

    @Test
    public void bootStartsTheLocalLibraryScan() {
        // Boot is delivered as a broadcast to this package; idling lets its receiver run.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent scan = shadowOf(app).getNextStartedService();
        assertEquals(MediaScanService_.class.getName(), scan.getComponent().getClassName());
        // Boot starts the same library-scan action that the local library screen asks for.
        assertEquals("net.audiko3.service.UPDATE_LOCAL_LIBRARY", scan.getAction());
    }
}
