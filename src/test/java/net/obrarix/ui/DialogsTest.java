package net.obrarix.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.RadioButton;

import java.lang.reflect.Field;
import java.time.Duration;

import com.google.android.gms.tagmanager.Container;

import net.obrarix.R;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.service.RingtoneDownloadService_;
import net.obrarix.client.v3.ClientFactory;
import net.obrarix.helper.DensityUtils;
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

    private final AudikoApp app = (AudikoApp) RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private MainPageActivity_ mainPage() {
        return Robolectric.buildActivity(MainPageActivity_.class, MainPageActivity_.builder(app).get()).setup().get();
    }

    /** The rate check that a ringtone set runs: the dialog on a count in "[3, 10, 25]", rate kept. */
    @Test
    public void rateDialogOnTheSequenceCountAndRatingIsKept() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        prefs.getSetRingtoneCount().put(2);
        DensityUtils.showRateCheck(screen);
        assertNull(dialog(screen, "RateAppDialogFragment"));

        prefs.getSetRingtoneCount().put(3);
        DensityUtils.showRateCheck(screen);
        dialog(screen, "RateAppDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getRateDialogShowed().get());
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=net.obrarix", store.getDataString());

        prefs.getSetRingtoneCount().put(10);
        DensityUtils.showRateCheck(screen);
        assertNull(dialog(screen, "RateAppDialogFragment"));
    }

    @Test
    public void backOnTheMainPageAsksToQuitAndQuits() {
        MainPageActivity_ page = mainPage();
        page.onBackPressed();
        assertFalse(page.isFinishing());
        dialog(page, "QuitDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    /** A container asking for a build above this one: the main page offers the store or the APK. */
    @Test
    public void newerMinimumBuildShowsTheUpdateDialog() throws Exception {
        Field values = Container.class.getDeclaredField("values");
        values.setAccessible(true);
        JSONObject config = (JSONObject) values.get(app.getContainer());
        config.put("net.obrarix.build", 7010);

        MainPageActivity_ page = mainPage();
        dialog(page, "UpdateDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(page).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(page).getNextStartedActivity(); // the page's permission requests come first
        }
        assertEquals("market://details?id=net.obrarix", store.getDataString());

        config.put("net.obrarix.apk_link", "http://127.0.0.1:9/app.apk");
        UpdateAppDialog.showUpdateDialog(page.getSupportFragmentManager());
        dialog(page, "UpdateDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedService();
        assertEquals(RingtoneDownloadService_.class.getName(), install.getComponent().getClassName());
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
                launcher.findViewById(R.id.rabbit).performClick();
            }
            android.app.Dialog setup = ShadowDialog.getLatestDialog();
            ((RadioButton) setup.findViewById(R.id.server_custom)).setChecked(true);
            ((EditText) setup.findViewById(R.id.server)).setText(base);
            ((android.support.v7.app.AlertDialog) setup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(base, prefs.getDebugServer().get());

            Field instance = ClientFactory.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            app.getClient().register("server@example.com", "secret1");
            assertTrue(app.getClient().isLoggedIn());
        } finally {
            server.stop();
        }
    }
}
