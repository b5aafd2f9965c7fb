/*
 * Forwards a Parse log-in result to AuthActivity.onLogInResult, together with the activity and the
 * string captured at creation.
 */
package net.obrarix.ui;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

final class AuthLogInCallback implements LogInCallback {
    private final AuthActivity activity;
    private final String value;

    private AuthLogInCallback(AuthActivity authActivity, String str) {
        this.activity = authActivity;
        this.value = str;
    }

    public static LogInCallback create(AuthActivity authActivity, String str) {
        return new AuthLogInCallback(authActivity, str);
    }

    @Override
    public void done(ParseUser parseUser, ParseException parseException) {
        AuthActivity.onLogInResult(this.activity, this.value, parseUser);
    }
}
