/*
 * Offers a list of ringtone actions from the set_ringtone_items array. The chosen index is passed
 * to the host activity, which is expected to implement SetRingtoneListener. The listener is looked
 * up when an item is clicked, so nothing is stored across recreation.
 */
package net.obrarix.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.obrarix.R;

public final class SetRingtoneDialogFragment extends DialogFragment {
    private int itemsResId = R.array.set_ringtone_items;

    public SetRingtoneDialogFragment() {
        super();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.
                setTitle(R.string.titles_set_ringtone).
                setItems(itemsResId, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        SetRingtoneListener listener = getListener();
                        if (listener != null) {
                            // which is the zero-based position in set_ringtone_items. For example,
                            // tapping the second entry passes 1.
                            listener.onItemSelected(which);
                        }
                    }
                });
        return alertDialogBuilder.create();
    }

    /**
     * A detached fragment gives a null activity, and casting null succeeds, so the caller sees
     * null and skips the callback. An attached activity that does not implement the interface
     * raises a ClassCastException with a clearer message.
     */
    private SetRingtoneListener getListener() {
        SetRingtoneListener listener;
        try {
            listener = (SetRingtoneListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement SetRingtoneDialogListener");
        }
        return listener;
    }

    public interface SetRingtoneListener {
        public void onItemSelected(int position);
    }
}
