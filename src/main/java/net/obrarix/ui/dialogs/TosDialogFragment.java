/*
 * Shows the terms text and blocks the host activity until the user accepts. Accepting is handled
 * by TosAcceptListener. Cancelling, whether by back press or otherwise, finishes the activity. The
 * host activity is registered as the listener in a static field by newInstance.
 */
package net.obrarix.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;

public class TosDialogFragment extends DialogFragment {
    public static final String TAG = TosDialogFragment.class.getSimpleName();

    /**
     * The field is static and set only by newInstance, so it stays pointing at the last activity
     * passed there. Recreated fragments keep using that activity.
     */
    static TosListener listener;

    /**
     * This throws ClassCastException when the activity does not implement TosListener, so a host
     * that cannot receive acceptance never gets the dialog.
     */
    public static TosDialogFragment newInstance(Activity activity) {
        try {
            listener = (TosListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ToSDialogListener");
        }

        return new TosDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The parent has already built the dialog when onCreateView runs. This disables dismissal
        // by touching outside while leaving back-press cancellation on, and that cancellation
        // reaches onCreateView's counterpart, onCancel.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        LinearLayout layout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.tos_dialog_fragment, null);
        TextView text = (TextView) layout.findViewById(R.id.tos_dialog_text);
        text.setText(Html.fromHtml(getString(R.string.text_tos_dialog)));
        // The movement method makes the links in the HTML text respond to taps. Without it, the
        // links would only be displayed.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setSingleLine(false);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.
                setTitle(R.string.titles_tos_dialog).
                setView(layout).
                setPositiveButton(R.string.btn_titles_accept_n_continue, TosAcceptListener.create(this)).
                setCancelable(true);
        // The event is sent each time the dialog is built, including after recreation.
        AnalyticsTracker.sendEvent("ui_action", "show", "tos_dialog");
        return alertDialogBuilder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Declining the terms by cancelling closes the whole activity.
        getActivity().finish();
        AnalyticsTracker.sendEvent("ui_action", "dialog_choose", "tos_canceled");
    }

    public interface TosListener {
        void onTosAccepted();
    }
}
