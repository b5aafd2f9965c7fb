/*
 * Adapts a Parse SaveCallback to LauncherActivity.onInstallationSaved. It keeps the activity and
 * the installation being saved together, so the static handler gets both along with the outcome.
 */
package net.obrarix.ui;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;

final class LauncherInstallationCallback implements SaveCallback {
    private final LauncherActivity activity;
    private final ParseInstallation installation;

    private LauncherInstallationCallback(LauncherActivity launcherActivity, ParseInstallation parseInstallation) {
        this.activity = launcherActivity;
        this.installation = parseInstallation;
    }

    public static SaveCallback create(LauncherActivity launcherActivity, ParseInstallation parseInstallation) {
        return new LauncherInstallationCallback(launcherActivity, parseInstallation);
    }

    @Override
    public void done(ParseException parseException) {
        LauncherActivity.onInstallationSaved(this.activity, this.installation, parseException);
    }
}
