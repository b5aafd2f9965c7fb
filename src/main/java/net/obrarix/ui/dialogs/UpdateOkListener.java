/*
 * Acts on the update button by choosing between two paths based on the owning dialog's links. A
 * non-empty apkUrl starts the ringtone download service with the install-update action and that
 * URL. Otherwise the listener opens updateUrl with a view intent.
 */
package net.obrarix.ui.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.app.service.RingtoneDownloadService_;

final class UpdateOkListener implements DialogInterface.OnClickListener {

    private final UpdateAppDialog owner;

    private UpdateOkListener(UpdateAppDialog owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(UpdateAppDialog owner) {
        return new UpdateOkListener(owner);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.sendEvent("ui_action", "dialog_choose", "update_click");
        // An empty string and null are both treated as no APK link.
        if (!TextUtils.isEmpty(this.owner.apkUrl)) {
            RingtoneDownloadService_.builder(this.owner.getActivity()).
                    extra("action", "ACTION_INSTALL_UPDATE").
                    extra("update_url", this.owner.apkUrl).
                    start();
        } else {
            // Parsing or starting the activity can fail, for example when no app handles the link.
            // The error is logged so the click does not crash.
            try {
                Intent marketLink = new Intent(Intent.ACTION_VIEW);
                marketLink.setData(Uri.parse(this.owner.updateUrl));
                this.owner.getActivity().startActivity(marketLink);
            } catch (Throwable error) {
                Crashlytics.logException(error);
            }
        }
    }
}
