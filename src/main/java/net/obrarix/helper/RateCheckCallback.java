/*
 * Callback for the asynchronously loaded tag container that decides whether to show the rating
 * dialog. It reads a JSON array of integers from the container under the app package name plus
 * ".rate_sequence". It shows the dialog when the stored set-ringtone count is one of those
 * integers, going through showDialogSafely so a saved activity state does not throw.
 */
package net.obrarix.helper;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.tagmanager.Container;

import java.util.HashSet;

import net.obrarix.app.AudikoApp;
import net.obrarix.app.AudikoApp_;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.ui.dialogs.RateAppDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;

final class RateCheckCallback implements AudikoApp.AppContainerListener {

    private final AppCompatActivity activity;
    private final AppPreferences settings;

    @Override
    public final void onContainerReady(final Container container) {
        final AppCompatActivity activity = this.activity;
        final AppPreferences settings = this.settings;
        String sequence = container.getString(AudikoApp_.getInstance().getPackageName() + ".rate_sequence");
        int counter = new AppPreferences(activity).getSetRingtoneCount().get();
        try {
            // For example, a value of "[3,10]" with a count of 10 shows the dialog, while a count
            // of 4 does not. A malformed value or a non-integer element lands in the catch and
            // shows nothing.
            JSONArray sequences = new JSONArray(sequence);
            HashSet<Integer> positions = new HashSet<>();
            for (int i = 0; i < sequences.length(); i++) positions.add(sequences.getInt(i));
            if (positions.contains(counter)) {
                RateAppDialogFragment fragment = RateAppDialogFragment.newInstance(new RateDialogListener(settings));
                DensityUtils.showDialogSafely(activity.getSupportFragmentManager(), fragment, "RateAppDialogFragment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private RateCheckCallback(AppCompatActivity activity, AppPreferences settings) {
        this.activity = activity;
        this.settings = settings;
    }

    public static AudikoApp.AppContainerListener create(AppCompatActivity activity, AppPreferences settings) {
        return new RateCheckCallback(activity, settings);
    }
}
