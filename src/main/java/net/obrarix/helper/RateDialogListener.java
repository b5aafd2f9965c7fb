package net.obrarix.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;

import net.obrarix.preferences.AppPreferences;
import net.obrarix.ui.dialogs.RateAppDialogFragment;

final class RateDialogListener implements RateAppDialogFragment.RateAppListener {

    final AppPreferences settings;

    RateDialogListener(AppPreferences settings) {
        this.settings = settings;
    }

    @Override
    public final void onRateRequested(DialogFragment dialogFragment) {
        final Activity activity = dialogFragment.getActivity();
        // Set before the launch so the prompt is not offered again even when no app can open the
        // link, since showRateCheck stops once this flag is true.
        settings.getRateDialogShowed().put(true);
        final String appName = activity.getPackageName();
        try {
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                            String.format("market://details?id=%s", appName)
                    ))
            );
        } catch (ActivityNotFoundException ignored) {
            // No app on this device handles market links.
        }
    }
}
