/*
 * Runs a licensing check for an Activity and caches a granted result for four hours.
 * startLicenseCheck builds the library checker and registers for "license.check" broadcasts; each
 * broadcast either answers "license.checked" at once, when the stored check time is recent, or
 * asks the server. A granted result stores the time and a pirate flag, then broadcasts
 * "license.checked"; a refusal or error shows a single LicenseDialog whose buttons open the store
 * page, quit, or broadcast "license.check" again. stopLicenseCheck must be called to release the
 * checker and unregister the receiver.
 */
package net.obrarix.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import net.obrarix.R;
import net.obrarix.preferences.DimensionPreferences;
import net.obrarix.preferences.LicensePreferences;

public class LicenseChecker {
    // Placeholder salt for the license obfuscator; set the application's own bytes here.
    private static final byte[] salt = new byte[20];
    /**
     * Filled by the subclass before startLicenseCheck, which reads it; it must be an Activity for
     * the callbacks and the dialog.
     */
    Context context;
    LicensePreferences prefs;
    private com.google.android.vending.licensing.LicenseChecker checker;
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context ctxt, Intent i) {
            onCheckRequested();
        }
    };

    private void showLicenseDialog(boolean isRetry) {
        // The "License.Dialog" tag lookup keeps a second dialog from stacking up when several
        // failures arrive.
        FragmentManager fragmentManager =
                ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag("License.Dialog") == null) {
            LicenseDialog.show(fragmentManager, isRetry);
        }
    }

    final void startLicenseCheck() {
        // The device id and package name key the encryption the policy uses for its saved
        // responses.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        checker = new com.google.android.vending.licensing.LicenseChecker(context,
                new com.google.android.vending.licensing.ServerManagedPolicy(context,
                new com.google.android.vending.licensing.AESObfuscator(salt,
                        context.getPackageName(),
                        deviceId)),
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjQkBmjpxbBuI8xkRM8pt8Z/bM5rKOm5GQsmaTL+5vZTE6H19W1tmQYs9SFUOXsOIFjazPtRU7fnWIfQc124vcuKNnJF7cXSQwsgyWEd2tbrd0mU++db4AACpO5OsD+zUwXqin7pmjM/E0wcjVqpmo1VoZzSXA0OMfJzqjjbw0B/gW3LCY3PzChHZvnzKqEi/9N44PI+zL2u/h45tPtN9O18P4Dsly0/R5KBwYks7jjOvfl88ShhMBNhFUfyV0HKbGltrbDi8vhfALm2CqQ89j133sXv9cTHwSYnvUiCn+ABchlZA+3QvomwwqwEjcLtG6TTbv2ejRwpAJIzWMz/hvwIDAQAB");
        // Registered last, so a request can only arrive once checker exists.
        context.registerReceiver(resultReceiver, new IntentFilter("license.check"));
    }

    public final void stopLicenseCheck() {
        if (checker != null) {
            checker.onDestroy();
        }

        // Throws if the receiver was never registered, so call this only after startLicenseCheck.
        context.unregisterReceiver(resultReceiver);
    }

    public final void onCheckRequested() {
        // A recent check skips the server and answers straight away.
        if (isCheckedRecently()) {
            context.sendBroadcast(new Intent("license.checked"));
        } else {
            checker.checkAccess(new LicenseCallback());
        }

    }

    public final boolean isCheckedRecently() {
        long lastCheck = prefs.getLicenseCheckTime().get();
        // 14400000 ms is four hours, and a stored time of zero means never checked. Example: a
        // check made 3 hours ago gives 10800000 < 14400000, so the result is true.
        return System.currentTimeMillis() - lastCheck < 14400000L && lastCheck != 0L;
    }

    private Activity getActivity() {
        // A non-Activity context makes the callbacks and the dialog throw here.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("License checkers works only in Activity context.");
        }

        return (Activity) context;
    }

    public final class LicenseCallback implements com.google.android.vending.licensing.LicenseCheckerCallback {

        @Override
        public final void allow(int reason) {
            final Activity activity = LicenseChecker.this.getActivity();
            // Results that arrive after the Activity starts finishing are ignored.
            if (activity != null && !activity.isFinishing()) {
                final DimensionPreferences preferences = new DimensionPreferences(activity);
                // The pirate flag is true when either the stored signature or the signed data is
                // empty.
                preferences.getPirate()
                        .put(Boolean.valueOf(TextUtils.isEmpty(prefs.getSignature().get())
                                           || TextUtils.isEmpty(prefs.getSignedData().get())));
                // Stamping the time lets isCheckedRecently answer later requests without the
                // server for four hours.
                prefs.getLicenseCheckTime()
                        .put(Long.valueOf(System.currentTimeMillis()));
                context.sendBroadcast(new Intent("license.checked"));
            }
        }

        @Override
        public final void dontAllow(final int errorCode) {
            final Activity activity = LicenseChecker.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Only error code 291 shows the retry wording; any other refusal shows the buy
                // wording.
                LicenseChecker.this.showLicenseDialog(errorCode == 291);
            }
        }

        @Override
        public final void applicationError(int errorCode) {
            final Activity activity = LicenseChecker.this.getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Application errors always ask for the retry wording, never the buy prompt.
                LicenseChecker.this.showLicenseDialog(true);
            }
        }
    }

    /**
     * Modal dialog for a refused or failed check; its text and positive button depend on retry and
     * on the network state.
     */
    public static final class LicenseDialog extends DialogFragment {

        /**
         * Read by RetryClickListener to choose between opening the store and checking again.
         */
        boolean retry;

        public static void show(FragmentManager fragmentManager, boolean isRetry) {
            LicenseDialog dialog = new LicenseDialog();
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_retry", isRetry);
            dialog.setArguments(bundle);
            DensityUtils.showDialogSafely(fragmentManager, dialog, "License.Dialog");
        }

        public LicenseDialog() {
            this.setRetainInstance(true);
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            // Arguments are attached after construction, so they are read here
            retry = getArguments() != null && getArguments().getBoolean("is_retry");
            String title = getString(R.string.license),
                    message = (retry ? getString(R.string.license_retry) : getString(R.string.license_buy)),
                    neutralText = (retry ? getString(R.string.retry) : getString(R.string.buy));

            ConnectivityManager manager = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Without an active network the dialog switches to a network error with a retry
            // button, whatever retry says.
            boolean networkOk = networkInfo != null;
            if (!networkOk) {
                title = getString(android.R.string.dialog_alert_title);
                message = getString(R.string.errors_network_unavailable);
                neutralText = getString(R.string.retry);
            }

            return new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(neutralText,
                            RetryClickListener.create(this, networkOk))
                    .setNegativeButton(getString(R.string.quit),
                            QuitClickListener.create(this))
                    .create();
        }
    }
}
