/*
 * Handles the license dialog's quit button by finishing the Activity that hosts the dialog, which
 * leaves the screen the check was guarding; the DialogInterface argument is not used.
 */
package net.obrarix.helper;

import android.content.DialogInterface;

import net.obrarix.helper.LicenseChecker.LicenseDialog;

final class QuitClickListener implements DialogInterface.OnClickListener {
    private final LicenseDialog dialog;

    private QuitClickListener(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnClickListener create(LicenseDialog dialog) {
        return new QuitClickListener(dialog);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.dialog.getActivity().finish();
    }
}
