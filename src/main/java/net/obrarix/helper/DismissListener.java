/*
 * A single shared, stateless button listener that dismisses whatever dialog it is clicked in; the
 * setup dialog uses it for Cancel.
 */
package net.obrarix.helper;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    private static final DismissListener instance = new DismissListener();

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }

    private DismissListener() {
    }

    public static DialogInterface.OnClickListener getInstance() {
        return instance;
    }
}
