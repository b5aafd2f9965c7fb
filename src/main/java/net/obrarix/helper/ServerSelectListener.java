/*
 * Radio-group listener of the setup dialog that saves a preset server URL the moment its button is
 * checked, and enables the URL field only for the custom option.
 */
package net.obrarix.helper;

import android.widget.EditText;
import android.widget.RadioGroup;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;

final class ServerSelectListener implements RadioGroup.OnCheckedChangeListener {

    private final EditText serverField;
    private final AppPreferences settings;

    @Override
    public final void onCheckedChanged(final RadioGroup serverSelector, final int checkedId) {
        // Presets are written immediately, so cancelling the dialog does not undo them. The custom
        // case writes nothing, leaving the typed URL to ServerApplyListener on OK. Ids outside
        // these four cases are ignored.
        switch (checkedId) {
            case R.id.server_default:
                serverField.setEnabled(false);
                settings.getDebugServer().put("http://api.service.example");
                break;
            case R.id.server_work:
                serverField.setEnabled(false);
                settings.getDebugServer().put("http://work.service.example");
                break;
            case R.id.server_work_dev:
                serverField.setEnabled(false);
                settings.getDebugServer().put("http://work-dev.service.example");
                break;
            case R.id.server_custom:
                serverField.setEnabled(true);
                break;
        }
    }

    private ServerSelectListener(EditText serverField, AppPreferences settings) {
        this.serverField = serverField;
        this.settings = settings;
    }

    public static RadioGroup.OnCheckedChangeListener create(EditText serverField, AppPreferences settings) {
        return new ServerSelectListener(serverField, settings);
    }
}
