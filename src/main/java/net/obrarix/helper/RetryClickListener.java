/*
 * Handles the license dialog's positive button: in buy mode with a network, it opens the app's
 * store page and finishes the Activity; otherwise it broadcasts "license.check" for LicenseChecker
 * to run again.
 */
package net.obrarix.helper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.obrarix.helper.LicenseChecker.LicenseDialog;

final class RetryClickListener implements DialogInterface.OnClickListener {
    private final LicenseDialog dialog;
    private final boolean retry;

    private RetryClickListener(LicenseDialog dialog, boolean networkOk) {
        this.dialog = dialog;
        // Holds networkOk, not the dialog's retry flag.
        this.retry = networkOk;
    }

    public static DialogInterface.OnClickListener create(LicenseDialog dialog, boolean networkOk) {
        return new RetryClickListener(dialog, networkOk);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: retry false and network true opens the store; retry true, or no network, checks
        // again.
        if (!this.dialog.retry && this.retry) {
            this.dialog.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("http://market.android.com/details?id=" + this.dialog.getContext().getPackageName())));
            this.dialog.getActivity().finish();
        } else {
            this.dialog.getActivity().sendBroadcast(new Intent("license.check"));
        }
    }
}
