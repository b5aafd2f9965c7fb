/*
 * Forwards a Parse log-in result to LauncherActivity.onLogInResult for the activity captured at
 * creation.
 */
package net.obrarix.ui;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

final class LauncherLogInCallback implements LogInCallback {
    private final LauncherActivity activity;

    private LauncherLogInCallback(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public static LogInCallback create(LauncherActivity launcherActivity) {
        return new LauncherLogInCallback(launcherActivity);
    }

    @Override
    public void done(ParseUser parseUser, ParseException parseException) {
        LauncherActivity.onLogInResult(this.activity, parseUser);
    }
}
