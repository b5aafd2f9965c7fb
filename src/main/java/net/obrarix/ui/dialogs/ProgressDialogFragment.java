/*
 * Shows a modal, indeterminate progress dialog under a caller-chosen tag and removes it by that
 * tag. Its message travels in the fragment arguments under "message".
 */
package net.obrarix.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class ProgressDialogFragment extends DialogFragment {

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog ringProgressDialog = new ProgressDialog(getActivity());
        // This relies on the arguments set by showProgress, because the message is read from them.
        ringProgressDialog.setMessage(getArguments().getString("message"));
        ringProgressDialog.setIndeterminate(true);
        ringProgressDialog.setCancelable(false);
        return ringProgressDialog;
    }

    public static void showProgress(FragmentManager fragmentManager, String message, String tag) {
        // Any dialog already under this tag is removed first, so repeated calls leave only one
        // progress dialog per tag.
        dismissProgress(fragmentManager, tag);
        ProgressDialogFragment progressFragment = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString("message", message);
        progressFragment.setArguments(args);

        progressFragment.show(fragmentManager, tag);
    }

    public static void dismissProgress(FragmentManager fragmentManager, String tag) {
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        final Fragment dialog = fragmentManager.findFragmentByTag(tag);
        if (dialog != null) transaction.remove(dialog);
        // The transaction commits even when nothing matched. Allowing state loss lets removal
        // proceed after the host has saved its state.
        transaction.commitAllowingStateLoss();
    }
}
