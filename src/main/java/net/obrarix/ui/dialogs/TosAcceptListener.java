/*
 * Handles the accept button of the terms dialog. It notifies the listener that
 * TosDialogFragment.newInstance stored statically, then records an analytics event.
 */
package net.obrarix.ui.dialogs;

import android.content.DialogInterface;

import net.obrarix.analytics.AnalyticsTracker;

final class TosAcceptListener implements DialogInterface.OnClickListener {

    private final TosDialogFragment owner;

    private TosAcceptListener(TosDialogFragment owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(TosDialogFragment owner) {
        return new TosAcceptListener(owner);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listener is read from the static field, not from the stored owner, so newInstance
        // must have run first in this process.
        TosDialogFragment.listener.onTosAccepted();
        AnalyticsTracker.sendEvent("ui_action", "dialog_choose", "tos_positive");
    }
}
