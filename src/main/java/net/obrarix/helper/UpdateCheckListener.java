/*
 * Writes the setup dialog's test-update checkbox straight to the preference on each toggle, so the
 * value is saved whether the dialog is then confirmed or cancelled.
 */
package net.obrarix.helper;

import android.widget.CompoundButton;

import net.obrarix.preferences.AppPreferences;

final class UpdateCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final AppPreferences settings;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        settings.getTestUpdateDialog().put(isChecked);
    }

    private UpdateCheckListener(AppPreferences settings) {
        this.settings = settings;
    }

    public static CompoundButton.OnCheckedChangeListener create(AppPreferences settings) {
        return new UpdateCheckListener(settings);
    }
}
