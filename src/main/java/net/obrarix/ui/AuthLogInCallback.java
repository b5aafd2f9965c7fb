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
    private final String countryCode;

    private AuthLogInCallback(AuthActivity authActivity, String countryCode) {
        this.activity = authActivity;
        this.countryCode = countryCode;
    }

    public static LogInCallback create(AuthActivity authActivity, String countryCode) {
        return new AuthLogInCallback(authActivity, countryCode);
    }

    @Override
    public void done(ParseUser parseUser, ParseException parseException) {
        AuthActivity.onLogInResult(this.activity, this.countryCode, parseUser);
    }
}
