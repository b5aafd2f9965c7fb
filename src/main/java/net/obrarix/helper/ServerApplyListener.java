/*
 * OK handler of the debug setup dialog. ServerSelectListener already saves preset servers when
 * they are chosen. This handler therefore only stores a custom URL and clears the auth
 * preferences, and then, for any choice, schedules the process to end.
 */
package net.obrarix.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import net.obrarix.R;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;

final class ServerApplyListener implements DialogInterface.OnClickListener {

    private final Context context;
    private final RadioGroup serverGroup;
    private final EditText urlField;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Context context = this.context;
        final RadioGroup serverGroup = this.serverGroup;
        final EditText urlField = this.urlField;
        final AppPreferences appPreferences = new AppPreferences(context);
        final AuthPreferences authPreferences = new AuthPreferences(context);

        // Only the custom option needs work here; for the presets both preferences are left
        // untouched and the handler goes straight to the delayed kill.
        if (serverGroup.getCheckedRadioButtonId() == R.id.server_custom) {
            final String value = urlField.getText().toString();
            // An empty field leaves the stored server as it was, but the auth preferences are
            // still cleared.
            if (!TextUtils.isEmpty(value)) {
                appPreferences.getDebugServer().put(value);
            }
            authPreferences.clear();
        }
        // Kills the app process after one second.
        new Handler().postDelayed(KillProcessListener.getInstance(), 1000);
    }


    private ServerApplyListener(Context context, RadioGroup serverGroup, EditText urlField) {
        this.context = context;
        this.serverGroup = serverGroup;
        this.urlField = urlField;
    }

    public static DialogInterface.OnClickListener create(Context context, RadioGroup serverGroup, EditText urlField) {
        return new ServerApplyListener(context, serverGroup, urlField);
    }
}
