/*
 * Holds the update prompt and its two links. showUpdateDialog does not show anything itself: it
 * asks the app to load its tag container, and TagContainerCallback decides whether to build and
 * show the dialog. The package-private fields are filled from the arguments by
 * AnnotatedUpdateAppDialog.init_ and read by UpdateOkListener when the button is pressed.
 */
package net.obrarix.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.AudikoApp_;

public class UpdateAppDialog extends DialogFragment {

    /**
     * The market or fallback link, opened as a view intent when apkUrl is empty.
     */
    String updateUrl;
    /**
     * A non-empty value means the update is installed through the download service instead of
     * opening updateUrl.
     */
    String apkUrl;

    public static void showUpdateDialog(FragmentManager fragmentManager) {
        AudikoApp_.getInstance().loadContainer(TagContainerCallback.create(fragmentManager));
    }

    public UpdateAppDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.text_check_update_dialog)));
        alertDialogBuilder.
                setTitle(R.string.titles_update_app).
                setPositiveButton(R.string.btn_titles_update_app, UpdateOkListener.create(this)).
                setCancelable(true);
        AnalyticsTracker.sendEvent("ui_action", "dialog_choose", "update_dialog_showed");
        return alertDialogBuilder.create();
    }
}
