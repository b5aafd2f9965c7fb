/*
 * Asks the user to confirm leaving, and finishing the host activity on "yes" is the only action.
 * The dialog's custom view also holds an image that counts taps and calls
 * DensityUtils.showSetupDialog once enough taps have been made.
 */
package net.obrarix.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.obrarix.R;
import net.obrarix.helper.DensityUtils;

public final class QuitDialogFragment extends DialogFragment {

    /**
     * The tap counter lives only in this instance, so it starts again at zero whenever the
     * fragment is recreated.
     */
    private int clickCount;

    public QuitDialogFragment() {
        super();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.quit_dialog, null);
        ((TextView) (view.findViewById(R.id.text))).setText(getString(R.string.exit_dialog_title));
        View rabbit = view.findViewById(R.id.rabbit);
        rabbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // hidden trigger after repeated taps on the image
                if (clickCount++ == 20) {
                    clickCount = 0;
                    DensityUtils.showSetupDialog(getActivity());
                }
            }
        });
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(android.R.string.dialog_alert_title)
                .setView(view)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // The activity can be gone if the fragment has detached, so finish is only
                        // called when one is attached.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }
}
