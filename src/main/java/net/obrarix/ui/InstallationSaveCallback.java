/*
 * Adapts a Parse SaveCallback to AuthActivity.onInstallationSaved. It carries the activity and the
 * installation being saved, so the static handler knows which ones the result belongs to.
 */
package net.obrarix.ui;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

final class InstallationSaveCallback implements SaveCallback {
    private final AuthActivity activity;
    private final ParseInstallation installation;

    private InstallationSaveCallback(AuthActivity authActivity, ParseInstallation parseInstallation) {
        this.activity = authActivity;
        this.installation = parseInstallation;
    }

    public static SaveCallback create(AuthActivity authActivity, ParseInstallation parseInstallation) {
        return new InstallationSaveCallback(authActivity, parseInstallation);
    }

    @Override
    public void done(ParseException parseException) {
        AuthActivity.onInstallationSaved(this.activity, this.installation, parseException);
    }
}
