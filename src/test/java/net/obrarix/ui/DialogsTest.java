/*
 * Drives four dialogs through real activities: the rate prompt after setting ringtones, the quit
 * prompt on back, the update prompt fed by a tag manager container value, and the server picker
 * hidden in the launcher. Dialog fragments are looked up by tag after idling the main looper.
 * Where a test expects one particular activity or service to start, it skips the starts recorded
 * before it. Tests that need a backend start a ContentServer on a free port and stop it in a
 * finally block.
 */
package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;

import com.google.android.gms.tagmanager.Container;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.service.RingtoneDownloadService_;
import net.obrarix.client.v3.ClientFactory;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.ui.dialogs.UpdateAppDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import content.ContentServer;

/** The app's dialogs: rate, quit, update and the server choice. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Robolectric's application, cast to the app's class for getClient and getContainer.
     */
    private final AudikoApp app = (AudikoApp) RuntimeEnvironment.getApplication();
    /**
     * Preferences the tests set before acting and read back afterwards.
     */
    private final AppPreferences prefs = new AppPreferences(app);

    /**
     * Idles first so pending fragment transactions commit, then returns null when no fragment has
     * the tag, so a test can assert that no dialog was shown.
     */
    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private MainPageActivity_ mainPage() {
        // Builds the main page from its own builder intent and runs it through resume.
        return Robolectric.buildActivity(MainPageActivity_.class, MainPageActivity_.builder(app).get()).setup().get();
    }

    /** Setting a contact ringtone on the ringtone page runs the rate check: a count in "[3, 10, 25]". */
    @Test
    public void rateDialogOnTheSequenceCountAndRatingIsKept() throws Exception {
        ContentServer server = new ContentServer();
        // The debug server is set before the client registers, so every call below goes to this
        // loopback server.
        prefs.getDebugServer().put("http://127.0.0.1:" + server.start(0));
        try {
            app.getClient().register("rate@example.com", "secret1");
            app.getClient().loadTopRingtones(0, true);
            // no Play services here: the Facebook SDK's advertising-id lookup finds no service
            shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
            AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            // launch only records a start on the plain activity, and that recorded intent is then
            // built as the ringtone page.
            RingtoneActivity.launch(list, 128, "top", null);
            RingtoneSimilarActivity_ page = Robolectric.buildActivity(RingtoneSimilarActivity_.class,
                    shadowOf(list).getNextStartedActivity()).setup().get();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);

            prefs.getProductLocked().put(false); // the server's users are locked: they are never asked
            // A count of 2 is not in the sequence, so no dialog appears.
            prefs.getSetRingtoneCount().put(2);
            page.onItemSelected(3);
            assertNull(dialog(page, "RateAppDialogFragment"));

            // At 3, the first value of the sequence, the dialog shows.
            prefs.getSetRingtoneCount().put(3);
            page.onItemSelected(3);
            // This button both records the rating and opens the store, as the next checks show.
            dialog(page, "RateAppDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs.getRateDialogShowed().get());
            Intent store = shadowOf(page).getNextStartedActivity();
            while (!Intent.ACTION_VIEW.equals(store.getAction())) {
                store = shadowOf(page).getNextStartedActivity(); // the contact pickers come first
            }
            assertEquals("market://details?id=net.obrarix", store.getDataString());

            // 10 is in the sequence, yet no dialog appears, because a rating is already recorded.
            prefs.getSetRingtoneCount().put(10);
            page.onItemSelected(3);
            assertNull(dialog(page, "RateAppDialogFragment"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void backOnTheMainPageAsksToQuitAndQuits() {
        MainPageActivity_ page = mainPage();
        page.onBackPressed();
        // Back alone does not finish the page; it shows the quit dialog first.
        assertFalse(page.isFinishing());
        dialog(page, "QuitDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    /** A container asking for a build above this one: the main page offers the store or the APK. */
    @Test
    public void newerMinimumBuildShowsTheUpdateDialog() throws Exception {
        // Reflection reaches the container's private JSON values, so the test can set a key the
        // main page reads when it is created.
        Field values = Container.class.getDeclaredField("values");
        values.setAccessible(true);
        JSONObject config = (JSONObject) values.get(app.getContainer());
        config.put("net.obrarix.build", 7010);

        MainPageActivity_ page = mainPage();
        // Without an apk_link, accepting the update opens the store.
        dialog(page, "UpdateDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(page).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(page).getNextStartedActivity(); // the page's permission requests come first
        }
        assertEquals("market://details?id=net.obrarix", store.getDataString());

        // With an apk_link set, accepting the dialog again starts a download service with the
        // install action and that URL.
        config.put("net.obrarix.apk_link", "http://127.0.0.1:9/app.apk");
        UpdateAppDialog.showUpdateDialog(page.getSupportFragmentManager());
        dialog(page, "UpdateDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedService();
        // Started services without a component are skipped; calling getClassName on them would
        // throw.
        while (install.getComponent() == null || !RingtoneDownloadService_.class.getName().equals(install.getComponent().getClassName())) {
            install = shadowOf(app).getNextStartedService(); // the page's own services come first
        }
        assertEquals("ACTION_INSTALL_UPDATE", install.getStringExtra("action"));
        assertEquals("http://127.0.0.1:9/app.apk", install.getStringExtra("update_url"));
    }

    /** 21 taps on the launcher's logo: a custom server is stored and the restarted app's client uses it. */
    @Test
    public void serverDialogStoresACustomServerForTheNextClient() throws Exception {
        ContentServer server = new ContentServer();
        String base = "http://127.0.0.1:" + server.start(0);
        try {
            LauncherActivity_ launcher = Robolectric.buildActivity(LauncherActivity_.class).setup().get();
            for (int i = 0; i < 21; i++) {
                // Each tap goes to the rabbit view; after the taps the server dialog is the latest
                // one shown.
                launcher.findViewById(R.id.rabbit).performClick();
            }
            // getLatestDialog returns the most recently shown dialog, whatever its type.
            android.app.Dialog setup = ShadowDialog.getLatestDialog();
            // the saved server is no preset, so "custom" is already checked with its field locked:
            // a preset, then custom again, unlocks it
            setup.findViewById(R.id.server_default).performClick();
            setup.findViewById(R.id.server_custom).performClick();
            EditText field = (EditText) setup.findViewById(R.id.server);
            assertTrue(field.isEnabled());
            field.setText(base);
            ((android.support.v7.app.AlertDialog) setup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Running one more second of looper time lets a delayed step run, and that step kills
            // the process.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(base, prefs.getDebugServer().get());

            // Clearing ClientFactory's static instance makes the next getClient build a new client
            // from the stored server, as a fresh process would.
            Field instance = ClientFactory.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            app.getClient().register("server@example.com", "secret1");
            // A successful login shows that the rebuilt client reached the server at base.
            assertTrue(app.getClient().isLoggedIn());
        } finally {
            server.stop();
        }
    }
}
