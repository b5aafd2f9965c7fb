/*
 * Asks the user to rate the app. The "rate me" action goes to a caller-supplied RateAppListener,
 * which receives this fragment. The listener is passed in through newInstance and stored in a
 * field instead of the arguments. "Skip", cancelling and tapping outside all close the dialog
 * without calling it.
 */
package net.obrarix.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

import net.obrarix.R;

public final class RateAppDialogFragment extends DialogFragment {

    private RateAppListener listener;

    /**
     * The framework uses this constructor when it recreates the fragment, so an instance made this
     * way has no listener.
     */
    public RateAppDialogFragment() {
    }

    public static RateAppDialogFragment newInstance(RateAppListener listener) {
        RateAppDialogFragment dialog = new RateAppDialogFragment();
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // The message string is parsed as HTML so that its markup is rendered.
        alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.rateapp_dialog_text))).
                setTitle(R.string.rateapp_dialog_title).
                setNegativeButton(R.string.rateapp_btn_title_rateme, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The listener is null whenever the fragment was made without newInstance,
                        // as after recreation. The guard stops that case from throwing.
                        if (listener != null) {
                            listener.onRateRequested(RateAppDialogFragment.this);
                        }
                    }
                }).
                setPositiveButton(R.string.rateapp_btn_title_skip, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // skipping only closes the dialog
                    }
                }).
                setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // cancelling only closes the dialog
                    }
                });
        return alertDialogBuilder.create();
    }

    public interface RateAppListener {
        void onRateRequested(DialogFragment dialog);
    }
}
