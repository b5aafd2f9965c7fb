/*
 * Drives one screen through four modes (register, log in, password reminder and check e-mail) by
 * showing and hiding the same views in applyMode. Each submission checks the fields, sets the
 * submitting flag and shows progress, then hands off to sendPasswordReminder or submitCredentials.
 * Those two call RingtoneClientApi and clear the flag and hide progress at the end.
 * RegisterActivity_ in this document runs those two calls on a background executor and posts the
 * UI methods they call to the main thread. A successful login or registration sets a result code
 * and finishes, while a successful reminder switches to the check-e-mail mode.
 */
package net.obrarix.ui;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;
import net.obrarix.client.ClientException;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.helper.DeviceInfo;
import net.obrarix.helper.EmailValidator;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.ui.dialogs.ProgressDialogFragment;

public class RegisterActivity extends BaseActivity {

    AuthPreferences userStore;

    /**
     * The starting mode, set from the "mode" extra. applyMode copies it into currentMode only
     * while currentMode is still -1.
     */
    int mode = 0;

    EditText passwordText;

    EditText emailText;

    TextView checkEmailText;

    Button registerButton;

    Button forgotPasswordButton;

    Button continueButton;

    /**
     * Blocks a second submit while one is running. It is volatile because it may be cleared on the
     * thread that runs the request and read on the UI thread.
     */
    private volatile boolean submitting;
    /**
     * -1 means no mode has been chosen yet. A value saved in onSaveInstanceState replaces it on
     * recreation.
     */
    int currentMode = -1;

    private Handler handler = new Handler();

    /**
     * Called on every mode switch. It sets the toolbar as the support action bar again before
     * giving it the title for the mode.
     */
    final void applyMode() {
        toolbar.setTitle(R.string.app_name);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        // Only the first call picks up mode. Later calls keep whatever currentMode has been set
        // to, e.g. 2 after onForgotPasswordClicked.
        if (currentMode < 0) {
            currentMode = mode;
        }
        // 0 register, 1 log in, 2 password reminder, 3 check e-mail
        switch(currentMode){
            case 0:{
                toolbar.setTitle(R.string.registration);
                registerButton.setText(getString(R.string.register));
                registerButton.setVisibility(View.VISIBLE);
                passwordText.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                forgotPasswordButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                checkEmailText.setVisibility(View.GONE);
                break;
            }
            case 1:{
                toolbar.setTitle(R.string.log_in);
                registerButton.setText(getString(R.string.log_in));
                registerButton.setVisibility(View.VISIBLE);
                passwordText.setVisibility(View.VISIBLE);
                emailText.setVisibility(View.VISIBLE);
                // Only log-in mode shows the forgot-password button, so mode 2 can be reached only
                // from mode 1.
                forgotPasswordButton.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                checkEmailText.setVisibility(View.GONE);
                break;
            }
            case 2:{
                toolbar.setTitle(getString(R.string.password_reminder));
                registerButton.setVisibility(View.GONE);
                passwordText.setVisibility(View.GONE);
                emailText.setVisibility(View.VISIBLE);
                forgotPasswordButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                checkEmailText.setVisibility(View.GONE);
                break;
            }
            case 3:{
                toolbar.setTitle(getString(R.string.check_email));
                registerButton.setVisibility(View.GONE);
                passwordText.setVisibility(View.GONE);
                emailText.setVisibility(View.GONE);
                forgotPasswordButton.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
                checkEmailText.setVisibility(View.VISIBLE);
                break;
            }
        }

        // The password text aligns right when the rtl boolean resource is true and left otherwise.
        passwordText.setGravity(getResources().getBoolean(R.bool.rtl) ? Gravity.RIGHT : Gravity.LEFT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open each time the screen resumes, and onPause hides it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
    }

    @Override
    public final String getScreenName() {
        return "Register screen";
    }

    @Override
    public void onBackPressed() {
        // Back from the reminder returns to log-in, the only mode that leads there. In every other
        // mode, back leaves the screen.
        if(currentMode == 2) {
            currentMode = 1;
            applyMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar arrow finishes the screen in every mode, unlike the back key in mode
                // 2.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void onForgotPasswordClicked() {
        currentMode = 2;
        AnalyticsTracker.sendScreen("virtual_forgot_password");
        AnalyticsTracker.sendEvent("ui_action", "button_press", "forgot_password");
        applyMode();
    }

    final void submitForgotPassword() {
        if(submitting){
            return;
        }

        // The keyboard is hidden before validation, so it stays hidden even when a field error is
        // shown.
        final InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);

        String email = emailText.getText().toString();
        // Empty input and malformed addresses are rejected with an error on the field, and nothing
        // is sent.
        if (TextUtils.isEmpty(email)) {
            emailText.setError(getString(R.string.fill_this_field));
            return;
        }

        EmailValidator emailValidator = new EmailValidator();
        if (!emailValidator.isValid(email)) {
            emailText.setError(getString(R.string.invalid_email));
            return;
        }

        // Set before the request starts, and sendPasswordReminder clears it in its finally block.
        submitting = true;
        showProgress();

        AnalyticsTracker.sendEvent("ui_action", "submit", "forgot_password");

        sendPasswordReminder(email);
    }

    /**
     * Runs the request through clientApi.restorePassword(email). Progress is always hidden and the flag
     * cleared, even on failure.
     */
    void sendPasswordReminder(final String email) {
        final RingtoneClientApi clientApi = AudikoApp_.getInstance().getClientApi();

        try{
            clientApi.restorePassword(email);

            // Reached only when restorePassword returns without throwing, so the check-e-mail
            // screen appears only after the request went through.
            showCheckEmailScreen(email);
        } catch (ClientException e) {
            // The ClientException's own message is shown, and the screen stays in reminder mode so
            // the user can retry.
            ToastHelper.showLongMessage(this, e.getMessage(), handler);
        } finally {
            hideProgress();
            submitting = false;
        }
    }

    void showCheckEmailScreen(String email) {
        currentMode = 3;
        applyMode();
        // The entered address is substituted into check_email_text after the mode switch has made
        // that view visible.
        checkEmailText.setText(String.format(getString(R.string.check_email_text), email));
    }

    /**
     * Used for both register and log-in modes. The fields are checked in order, and the first
     * failure sets its error and stops.
     */
    final void submitRegistration() {
        if (submitting) {
            return;
        }

        String email = emailText.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailText.setError(getString(R.string.fill_this_field));
            return;
        }

        EmailValidator emailValidator = new EmailValidator();
        if (!emailValidator.isValid(email)) {
            emailText.setError(getString(R.string.invalid_email));
            return;
        }

        String password = passwordText.getText().toString();
        if(TextUtils.isEmpty(password)) {
            passwordText.setError(getString(R.string.fill_this_field));
            return;
        }

        // Passwords under six characters fail, e.g. "abc12" (length 5) is rejected while "abc123"
        // passes.
        if (password.length() < 6) {
            passwordText.setError(getString(R.string.error_short_password));
            return;
        }

        submitting = true;
        showProgress();

        submitCredentials(email, password);
    }

    void showProgress() {
        String message;
        // The progress text follows currentMode: registration for 0, authorization for 1, and
        // loading for anything else, which is the reminder request.
        if (currentMode == 0) {
            message = getString(R.string.registration);
        } else if (currentMode == 1) {
            message = getString(R.string.authorization);
        } else {
            message = getString(R.string.labels_loading);
        }

        // "reg_tag" lets hideProgress find and dismiss this same dialog.
        ProgressDialogFragment.showProgress(getSupportFragmentManager(), message, "reg_tag");
    }

    void hideProgress() {
        // Skipped once the activity is finishing. That is the case after a successful
        // onAuthenticated, because finish() runs before the finally block calls hideProgress.
        if (!isFinishing()) {
            ProgressDialogFragment.dismissProgress(getSupportFragmentManager(), "reg_tag");
        }
    }

    void submitCredentials(String email, String password) {
        try {
            RingtoneClientApi clientApi = AudikoApp_.getInstance().getClientApi();
            // Mode 0 registers a new account, and mode 1 sends the credentials through
            // changeCredentials.
            switch (currentMode) {
                case 0:
                    clientApi.register(email, password);
                    break;
                case 1:
                    clientApi.changeCredentials(email, password);
                    break;
            }
            // Reached only if the client call did not throw.
            onAuthenticated(email);
        } catch (ClientException e) {

            // Client errors show their own message, and any other exception is reported as the
            // network being unavailable. Both cases log a failure.
            ToastHelper.showLongMessage(RegisterActivity.this, e.getMessage(), handler);

            logAuthFailure();
        } catch (Exception e) {
            ToastHelper.showResource(RegisterActivity.this, R.string.errors_network_unavailable, handler);

            logAuthFailure();
        } finally {
            // Runs on success and on every caught failure, so a new submit becomes possible and
            // the dialog goes away.
            submitting = false;
            hideProgress();
        }
    }

    void onAuthenticated(String email) {
        if (DeviceInfo.getAccountName(this) != null) {
            AnalyticsTracker.sendEvent("app_action", "authorization", "have_google_account");
        }
        // The e-mail is stored under getOldEmail in AuthPreferences before the screen closes.
        userStore.getOldEmail().put(email);
        // Result code -2 marks a registration and -3 a log-in, so the caller can tell which one
        // succeeded.
        setResult(currentMode == 0 ? -2 : -3);
        AnalyticsTracker.sendEvent("app_action", "authorization", currentMode == 0 ? "email_register_success": "email_auth_success");
        finish();
    }

    private void logAuthFailure() {
        // The event label follows currentMode: the register failure for mode 0 and the auth
        // failure otherwise.
        AnalyticsTracker.sendEvent("app_action", "authorization", currentMode == 0 ? "email_register_failed": "email_auth_failed");
    }
}
