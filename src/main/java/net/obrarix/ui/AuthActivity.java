/*
 * Sign-in screen offering email, Facebook and Google login; it finishes with RESULT_OK once a
 * session exists. The three auth handlers live in a list whose index fixes each provider. They are
 * attached in onCreate and receive activity results. authenticate runs off the UI thread: it
 * verifies the session by refreshing it and loading the user's ringtones in parallel, then
 * registers the Parse installation and a push token before finishing. Failures either bring back
 * the login form, show a toast or are logged.
 */
package net.obrarix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;

import com.parse.ParseAnonymousUtils;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp;
import net.obrarix.app.AudikoApp_;
import net.obrarix.auth.BaseAuthHandler;
import net.obrarix.auth.EmailAuthHandler;
import net.obrarix.auth.FacebookAuthHandler;
import net.obrarix.auth.GoogleAuthHandler;
import net.obrarix.client.ClientException;
import net.obrarix.client.RingtoneClientApi;
import net.obrarix.helper.DensityUtils;
import net.obrarix.helper.DeviceInfo;
import net.obrarix.helper.PermissionUtils;
import net.obrarix.preferences.AppPreferences;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.preferences.DimensionPreferences;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class AuthActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    @ViewById
    View loginForm, spinner, googleButton;
    /**
     * Passed to ToastHelper so messages from the background authenticate method can be posted for
     * display.
     */
    Handler toastHandler = new Handler();
    /**
     * Runs the two parallel checks in authenticate and is shut down in onDestroy.
     */
    ExecutorService executor = Executors.newFixedThreadPool(6);
    /**
     * Index 0 is email, 1 is Facebook and 2 is Google. The click and permission handlers depend on
     * these positions.
     */
    private List<BaseAuthHandler> authSteps;

    @Pref
    DimensionPreferences accountPrefs;

    @Pref
    AuthPreferences preferences;

    @App
    AudikoApp app;

    @Pref
    AppPreferences sessionPrefs;

    @Bean
    EmailAuthHandler emailAuth;

    @Bean
    GoogleAuthHandler googleAuth;

    @Bean
    FacebookAuthHandler facebookAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list is filled before super.onCreate, so it already exists when the base class's
        // creation runs.
        authSteps = new ArrayList<>();
        authSteps.add(0, emailAuth);
        authSteps.add(1, facebookAuth);
        authSteps.add(2, googleAuth);
        super.onCreate(savedInstanceState);
        // Leaving the screen any way other than finishWithResult reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);

        for (BaseAuthHandler auth : authSteps) {
            auth.attach(this, savedInstanceState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the GET_ACCOUNTS request from loginWithGoogle. A refused permission
            // returns to the login form instead of starting Google sign-up.
            case 1: {
                if (PermissionUtils.allGranted(grantResults)) {
                    AnalyticsTracker.sendScreen("virtual_Login_attempted_google");
                    authSteps.get(2).signUp();
                } else {
                    showLoginForm();
                }
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Authorization screen is tracked only when no session exists.
        if (!app.getApi().isLoggedIn()) {
            AnalyticsTracker.sendScreen("Authorization");
        }
    }

    @Click
    final void signUp() {
        AnalyticsTracker.sendScreen("virtual_Login_attempted_sign_up");
        authSteps.get(0).signUp();
    }

    @Click
    final void signIn() {
        AnalyticsTracker.sendScreen("virtual_Login_attempted_sign_in");
        authSteps.get(0).signIn();
    }

    @Click
    final void loginWithGoogle() {
        // Google sign-up needs GET_ACCOUNTS. Without it the permission is requested, and the flow
        // resumes in onRequestPermissionsResult.
        if (PermissionUtils.hasPermission(this, "android.permission.GET_ACCOUNTS")) {
            AnalyticsTracker.sendScreen("virtual_Login_attempted_google");
            authSteps.get(2).signUp();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.GET_ACCOUNTS"}, 1);
        }

    }

    @Click
    final void loginWithFacebook() {
        AnalyticsTracker.sendScreen("virtual_Login_attempted_fb");
        authSteps.get(1).signUp();
    }

    @UiThread
    void showLoginForm() {
        // Skips when the activity is finishing or the form is already visible, so repeated calls
        // from background code change nothing.
        if (isFinishing() || loginForm.getVisibility() == View.VISIBLE) {
            return;
        }
        loginForm.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.GONE);

    }

    @UiThread
    void showProgress() {
        // Mirrors showLoginForm: does nothing when the form is already hidden.
        if (isFinishing() || loginForm.getVisibility() == View.GONE) {
            return;
        }
        loginForm.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
    }

    int checkCount;

    /**
     * checkCount is compared before it increments. Calls 1 to 20 see 0 to 19; the 21st sees 20,
     * shows the setup dialog and resets to 0. So the dialog appears on every 21st call.
     */
    final void maybePromptReview() {
        if (checkCount++ == 20) {
            checkCount = 0;
            DensityUtils.showSetupDialog(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it instead of the launching one.
        setIntent(intent);
    }

    @Override
    public final String getScreenName() {
        return "App Auth";
    }

    @Override
    public void onResume() {
        super.onResume();
        for (BaseAuthHandler auth : authSteps) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (BaseAuthHandler auth : authSteps) {
        }
    }

    @Override
    public void onDestroy() {
        // Handlers are released before the executor shuts down. Shutdown lets queued tasks finish
        // but accepts no new ones.
        for (BaseAuthHandler auth : authSteps) {
            auth.release();
        }
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the menu key so it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (BaseAuthHandler auth : authSteps) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every handler receives every result and decides from the request code whether it is its
        // own.
        for (BaseAuthHandler auth : authSteps) {
            auth.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Background
    void authenticate(String path) {
        showProgress();

        final List<Future<Exception>> futures = new ArrayList<>();
        RingtoneClientApi api = app.getApi();
        try {
            // Without a session there is nothing to verify, so the form is shown and no
            // installation or push setup happens.
            if (!api.isLoggedIn()) {
                showLoginForm();
                return;
            }

            // Both checks run at once on the executor, and each returns its ClientException
            // instead of throwing it.
            futures.add(executor.submit(() -> verifySession(api)));

            futures.add(executor.submit(() -> loadProfile(api)));

            // Each task returns its failure instead of throwing, so it is rethrown here
            for (Future<Exception> result : futures) {
                // Each wait is capped at 10 seconds. A timeout, interruption or execution failure
                // is not a ClientException, so it lands in the generic catch and is only logged to
                // Crashlytics.
                Exception ex = result.get(10L, TimeUnit.SECONDS);
                if (ex != null) {
                    throw ex;
                }
            }


        } catch (ClientException e) {
            // A message containing Invalid token drops the old stored token and shows the form.
            // The session check below then decides whether to stop.
            if (e.getMessage() != null && e.getMessage().contains("Invalid token")) {
                preferences.getOldToken().remove();
                showLoginForm();
            }
            if (!api.isLoggedIn()) {
                showLoginForm();
                return;
            }
            // The session is still valid here, so the error is shown as a toast and setup
            // continues below.
            ToastHelper.showMessage(this, e.getMessage(), toastHandler);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }

        // Reached after success, a toasted error or a logged one. Only a live session goes on to
        // registration.
        if (api.isLoggedIn()) {
            // The token and registration time are reset first, so a failed token fetch leaves them
            // empty and zero. onInstallationSaved sets the time later.
            preferences.getGcmToken().put("");
            sessionPrefs.getRegistrationTime().put(0L);
            registerInstallation();

            try {
                com.google.android.gms.iid.InstanceID instanceID = com.google.android.gms.iid.InstanceID.getInstance(this);
                final String senderId = "YOUR_GCM_SENDER_ID";
                // getToken is a blocking network call, which is why it runs here on the background
                // thread.
                final String pushToken = instanceID.getToken(senderId, "GCM");
                RingtoneClientApi clientApi = AudikoApp_.getInstance().getApi();
                clientApi.registerPushToken(pushToken);
                preferences.getGcmToken().put(pushToken);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Finishes even when fetching the push token failed.
            finishWithResult();
        }
    }

    /**
     * Wraps a session refresh for the executor: it returns the ClientException instead of
     * throwing, and null on success.
     */
    static Exception verifySession(RingtoneClientApi api) {
        try {
            api.refresh();
        } catch (ClientException e) {
            return e;
        }
        return null;
    }

    /**
     * Calls loadUserRingtones(0, true) in the same way; its result is discarded and only an error
     * matters.
     */
    static Exception loadProfile(RingtoneClientApi api) {
        try {
            api.loadUserRingtones(0, true);
        } catch (ClientException e) {
            return e;
        }
        return null;
    }

    protected void registerInstallation() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        String countryCode = DeviceInfo.getCountryCode(this);

        // Country is set only when known. The user id and email are written exactly as read from
        // preferences.
        if (countryCode != null) {
            installation.put("country", countryCode);
        }

        String userId;

        userId = preferences.getUserId().get();

        installation.put("user_id", userId);

        String email = preferences.getOldEmail().get();
        installation.put("email", email);

        // The save runs asynchronously, and its callback reaches onInstallationSaved.
        installation.saveInBackground(InstallationSaveCallback.create(this, installation));

        ParseUser parseUser = ParseUser.getCurrentUser();
        // An anonymous Parse login happens only when there is no authenticated user. Its result
        // reaches onLogInResult along with the country code.
        if (parseUser == null || !parseUser.isAuthenticated()) {
            ParseAnonymousUtils.logIn(AuthLogInCallback.create(this, countryCode));
        }
    }

    /**
     * On a failed save the email is cleared only on the local installation object, which is not
     * saved again. On success the registration time is recorded in milliseconds.
     */
    static void onInstallationSaved(AuthActivity activity, ParseInstallation installation, ParseException saveError) {
        if (saveError != null) {
            installation.put("email", "");
        } else {
            activity.sessionPrefs.getRegistrationTime().put(System.currentTimeMillis());
        }
    }

    /**
     * Nothing is written when no user came back. Otherwise the country (if known) and the stored
     * email are put on the user and saved in the background.
     */
    static void onLogInResult(AuthActivity activity, String countryCode, ParseUser user) {
        if (user != null) {
            if (countryCode != null) {
                user.put("country", countryCode);
            }
            user.put("email", activity.preferences.getOldEmail().get());
            user.saveInBackground();
        }
    }

    protected void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

}
