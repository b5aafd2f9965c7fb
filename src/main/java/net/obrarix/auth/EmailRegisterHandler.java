/*
 * Opens the email registration screen in sign-in or sign-up mode and reports its outcome as an
 * auth broadcast under the "email" provider name. The launch methods log one analytics event and
 * start the screen for a result. The result code that comes back through onActivityResult decides
 * which success action is sent, if any.
 */
package net.obrarix.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.ui.RegisterActivity_;

public class EmailRegisterHandler extends BaseAuthHandler {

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
            // Result code -2 maps to the sign-up action and -3 to the sign-in action. Any other
            // code, including a cancelled screen, sends no broadcast, so no failure result is
            // reported either.
            if (resultCode == -2) {
                sendAuthResult("virtual_Login_success_sign_up");
            } else if (resultCode == -3) {
                sendAuthResult("virtual_Login_success_sign_in");
            }
        }
    }

    @Override
    public final void signIn() {
        // Skipped entirely, including the analytics event, when the activity is gone.
        if (getActivity() != null) {
            AnalyticsTracker.sendEvent("ui_action", "button_press", "register_email");
            // setMode(1) is sign-in and setMode(0) is sign-up. The request code is 0 in both
            // cases.
            RegisterActivity_.intent(getActivity()).setMode(1).startForResult(0);
        }
    }

    @Override
    public final void signUp() {
        // Sign-up differs from signIn only in the mode passed to the screen.
        if (getActivity() != null) {
            AnalyticsTracker.sendEvent("ui_action", "button_press", "register_email");
            RegisterActivity_.intent(getActivity()).setMode(0).startForResult(0);
        }
    }

    protected final String getProviderName() {
        return "email";
    }
}
