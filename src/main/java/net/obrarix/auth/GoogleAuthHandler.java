/*
 * Signs the user in with a Google account through a GoogleApiClient and, for the default scope,
 * also with the app's backend. signUp connects the client. onConnected then picks an account name
 * and passes it to handleGoogleToken, which fetches and stores an OAuth token and, for the default
 * scope, calls socialLogin. Connection failures go through a resolution screen or an error dialog
 * whose result returns via onActivityResult and reconnects. The connecting flag blocks new
 * attempts while a resolution is pending.
 */
package net.obrarix.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import net.obrarix.app.AudikoApp;
import net.obrarix.client.ClientException;
import net.obrarix.helper.DensityUtils;
import net.obrarix.preferences.AuthPreferences;
import net.obrarix.ui.ToastHelper;

public class GoogleAuthHandler extends BaseAuthHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used for the connection resolution, the error dialog and the account recovery intent, so all
     * of their results re-enter through onActivityResult.
     */
    private static final int GOOGLE_PLAY_SERVICES_VERSION_UPGRADE_REQUEST_CODE = 1001;
    protected GoogleApiClient googleApiClient;


    AuthPreferences userStore;
    AudikoApp app;
    /**
     * True while a resolution screen or error dialog is pending. It is cleared by onActivityResult
     * for code 1001, by a failed resolution send, and when the dialog is dismissed.
     */
    boolean connecting = false;
    /**
     * Selects the stored account and token fields and whether socialLogin runs. onConnected and
     * handleGoogleToken accept only this value and "sj", and any other value throws
     * IllegalStateException.
     */
    protected String scope = "oauth2:https://www.googleapis.com/auth/plus.me";

    public GoogleAuthHandler() {
    }

    @Override
    protected final String getProviderName() {
        return "google";
    }

    @Override
    public final void attach(Activity activity, Bundle savedInstanceState) {
        super.attach(activity, savedInstanceState);
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(GoogleAuthHandler.this)
                .addOnConnectionFailedListener(GoogleAuthHandler.this)
                .build();
    }

    @Override
    public final void release() {
        if (googleApiClient != null) {
            // Does nothing if attach never ran, since googleApiClient is then null.
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored. With RESULT_OK an idle client connects again, and
        // onConnected follows from its callback. A client that is already connected or connecting
        // goes straight to onConnected. Any other result only hides the progress indicator.
        if (requestCode == GOOGLE_PLAY_SERVICES_VERSION_UPGRADE_REQUEST_CODE) {
            connecting = false;
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
                    googleApiClient.connect();
                } else {
                    onConnected(null);
                }
            } else {
                sendHideProgress(getActivity());
            }
        }
    }

    @Override
    public final void signUp() {
        sendShowProgress(getActivity());
        // While a resolution is pending, only the progress broadcast is sent. A connected client
        // goes straight to onConnected. A client that is still connecting is left alone, and its
        // callback reaches onConnected or onConnectionFailed.
        if (!connecting) {
            if (googleApiClient.isConnected()) {
                onConnected(null);
            } else if (!googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public final void signIn() {
        signUp();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A saved account for the current scope takes priority. For example, with scope "sj" and a
        // stored music account, that name is used and Plus is not asked. The bundle is ignored, so
        // signUp and onActivityResult can pass null.
        String accountName = null;
        switch (scope) {
            case "sj":
                accountName = userStore.getGoogleMusicAccount().get();
                break;
            case "oauth2:https://www.googleapis.com/auth/plus.me":
                accountName = userStore.getGoogleAccount().get();
                break;
            default:
                throw new IllegalStateException("Unsupported scope : " + scope);
        }
        if (TextUtils.isEmpty(accountName)) {
            accountName = Plus.AccountApi.getAccountName(googleApiClient);
        }

        handleGoogleToken(accountName);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Nothing is shown for an activity that is gone or finishing, and nothing new starts while
        // a resolution is already pending.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!connecting) {
            if (result.hasResolution()) {
                try {
                    connecting = true;
                    result.startResolutionForResult(getActivity(), GOOGLE_PLAY_SERVICES_VERSION_UPGRADE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    connecting = false;
                    googleApiClient.connect();
                }
            } else {
                int errorCode = result.getErrorCode();

                // Without a resolution, the Play services error dialog for this code is shown
                // instead. The cast below requires the host to be an AppCompatActivity, and the
                // handler reference lets the dialog clear connecting when it is dismissed.
                final GoogleErrorDialogFragment fragment = new GoogleErrorDialogFragment();
                fragment.authHandler = this;

                Bundle args = new Bundle();
                args.putInt("dialog_error", errorCode);
                fragment.setArguments(args);

                // Show the dialog
                DensityUtils.showDialogSafely(((AppCompatActivity) getActivity()).getSupportFragmentManager(), fragment, "errordialog");

                // Keeps signUp blocked until the dialog is dismissed.
                connecting = true;
            }
        }
    }

    void handleGoogleToken(final String name) {
        try {
            // GoogleAuthUtil.getToken makes a blocking network call, which the MainThread
            // subclasses keep off the main thread by running this method on a background executor.
            String token = GoogleAuthUtil.getToken(getActivity(), name, this.scope);

            switch (scope) {
                case "sj":
                    userStore.getGoogleMusicAccount().put(name);
                    userStore.getGoogleMusicToken().put(token);
                    sendAuthResult("virtual_Login_success_google");
                    break;
                case "oauth2:https://www.googleapis.com/auth/plus.me":
                    // For the default scope the account name is also stored as the email and sent
                    // to socialLogin, with the Plus profile id as the user id.
                    userStore.getOldEmail().put(name);
                    userStore.getGoogleAccount().put(name);
                    userStore.getGoogleToken().put(token);
                    Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
                    userStore.getUserName().put(person.getDisplayName());
                    app.getClient().socialLogin(token,
                            "google",
                            person.getId(),
                            name);
                    sendAuthResult("virtual_Login_success_google");
                    break;
                default:
                    throw new IllegalStateException("Unsupported scope : " + scope);
            }
        } catch (GoogleAuthException ex) {
            if (getActivity() != null) {
                // GooglePlayServicesAvailabilityException is a subclass of
                // UserRecoverableAuthException, so it must be tested first. Either recovery
                // returns under code 1001, but the failure broadcast below is sent at once
                // regardless.
                if (ex instanceof GooglePlayServicesAvailabilityException) {
                    // GooglePlayServices.apk is either old, disabled, or not present
                    // so we need to show the user some UI in the activity to recover.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(((GooglePlayServicesAvailabilityException) ex).getConnectionStatusCode(), getActivity(), GOOGLE_PLAY_SERVICES_VERSION_UPGRADE_REQUEST_CODE);
                    // Dialog is created and started
                    dialog.show();
                } else if (ex instanceof UserRecoverableAuthException) {
                    // Start the user recoverable action using the intent returned by
                    // getIntent()
                    Intent recoveryIntent = ((UserRecoverableAuthException) ex).getIntent();
                    getActivity().startActivityForResult(
                            recoveryIntent,
                            GOOGLE_PLAY_SERVICES_VERSION_UPGRADE_REQUEST_CODE);
                }
            }
            sendAuthResult(null);
        } catch (ClientException e) {
            showError(e.getMessage());
            sendAuthResult(null);
        } catch (Throwable e) {
            // Any other error, including the IllegalStateException for an unknown scope, is
            // printed and reported as a failed login.
            e.printStackTrace();
            sendAuthResult(null);
        }
    }

    protected void showError(final String errMessage) {
        ToastHelper.showLongMessage(getActivity(), errMessage, null);
    }

    public static final class GoogleErrorDialogFragment extends DialogFragment {
        /**
         * Set directly by onConnectionFailed rather than through the arguments, so it can be null,
         * and onDismiss checks for that.
         */
        GoogleAuthHandler authHandler;

        public GoogleErrorDialogFragment() {
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("dialog_error");
            return GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), GOOGLE_PLAY_SERVICES_VERSION_UPGRADE_REQUEST_CODE);
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (authHandler != null) {
                authHandler.connecting = false;
            }
        }
    }
}
