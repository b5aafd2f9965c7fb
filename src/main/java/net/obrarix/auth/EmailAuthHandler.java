/*
 * Starts the email registration screen for sign-in or sign-up and turns the codes it returns into
 * login broadcasts. Both entry points log the same analytics event and launch the screen for a
 * result. onActivityResult then maps the returned result code to a success action, and no state is
 * kept beyond the base class's activity reference.
 */
package net.obrarix.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.ui.RegisterActivity_;

public class EmailAuthHandler extends BaseAuthHandler {

    @Override
    public final void attach(Activity activity, Bundle savedInstanceState) {
        super.attach(activity, savedInstanceState);
    }

    @Override
    public final void release() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getActivity() != null) {
            // Only result codes -2 (sign-up) and -3 (sign-in) broadcast anything. Other codes,
            // such as Activity.RESULT_OK (-1) or RESULT_CANCELED (0), send nothing, and the
            // request code is never checked.
            if (resultCode == -2) {
                sendAuthResult("virtual_Login_success_sign_up");
            } else if (resultCode == -3) {
                sendAuthResult("virtual_Login_success_sign_in");
            }
        }
    }

    @Override
    public final void signIn() {
        // Does nothing when no activity is attached or it has already been collected.
        if (getActivity() != null) {
            AnalyticsTracker.sendEvent("ui_action", "button_press", "register_email");
            // Mode 1 opens the screen for sign-in, and signUp below uses mode 0. Both use request
            // code 0.
            RegisterActivity_.intent(getActivity()).setMode(1).startForResult(0);
        }
    }

    @Override
    public final void signUp() {
        // The same activity check applies, so a detached handler neither logs the event nor opens
        // the screen.
        if (getActivity() != null) {
            AnalyticsTracker.sendEvent("ui_action", "button_press", "register_email");
            RegisterActivity_.intent(getActivity()).setMode(0).startForResult(0);
        }
    }

    protected final String getProviderName() {
        return "email";
    }
}
