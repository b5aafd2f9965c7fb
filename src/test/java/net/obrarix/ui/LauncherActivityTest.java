/*
 * Finds the launcher the way the system does, by resolving a MAIN/LAUNCHER intent for the app's
 * package, and drives a first launch. The terms dialog shows with the terms not yet accepted;
 * accepting them brings up the licence dialog with the buy message while the buttons layout is
 * gone. Refusing the licence finishes the activity. The print helpers walk the view trees of the
 * dialogs and the screen, printing each visible non-empty text.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.ui.dialogs.TosDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher that the manifest declares shows its splash, the terms on first launch,
 * and after they are accepted the licence check, which the licence server stand-in refuses.
 * Run alone (mvn -q test -Dtest=LauncherActivityTest) it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void newUserAcceptsTermsAndMeetsTheLicenceCheck() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolution reads the manifest, so the test follows whichever activity is declared as the
        // launcher.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcherClass, main).setup().get();
        // Idling lets the splash and the first dialog transaction run.
        shadowOf(activity.getMainLooper()).idle();

        AlertDialog terms = dialog(activity, TosDialogFragment.TAG);
        print("terms", terms);
        // Robolectric gives each test fresh preferences, so the terms start out not accepted.
        assertFalse(new AppPreferences(activity).getTosAccepted().get());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertTrue(new AppPreferences(activity).getTosAccepted().get());
        AlertDialog licence = dialog(activity, "License.Dialog");
        print("licence", licence);
        assertEquals(activity.getString(R.string.license_buy), shadowOf(licence).getMessage().toString());
        // The launcher's buttons stay gone while the licence dialog is up.
        assertEquals(View.GONE, activity.findViewById(R.id.buttons_layout).getVisibility());
        print("screen", activity.findViewById(android.R.id.content));

        licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Refusing the licence finishes the launcher.
        assertTrue(activity.isFinishing());
    }

    /**
     * Unlike the helper in DialogsTest, this one does not idle, and a missing fragment ends the
     * test with an exception; it also asserts that the dialog is showing.
     */
    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void print(String what, AlertDialog dialog) {
        // Walks the whole dialog window, title and buttons included.
        print(what, dialog.getWindow().getDecorView());
    }

    private static void print(String what, View view) {
        // A hidden view ends the walk for its whole subtree, so children of a hidden group never
        // print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + what + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(what, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
