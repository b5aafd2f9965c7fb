/*
 * Share-row click handler: takes the tapped row's activity, sends the text to that app alone and
 * logs the choice to analytics.
 */
package net.obrarix.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import net.obrarix.R;
import net.obrarix.analytics.AnalyticsTracker;

final class ShareClickListener implements DialogInterface.OnClickListener {

    private final DensityUtils.ShareAdapter adapter;
    private final String shareText;
    private final Context context;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DensityUtils.ShareAdapter adapter = this.adapter;
        String shareText = this.shareText;
        Context context = this.context;

        // which is the tapped row's adapter position; the target package comes from that row's
        // resolveInfo.
        final ResolveInfo resInfo = adapter.getItem(which).resolveInfo;
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // setPackage limits delivery to the chosen app's package, so the system does not show its
        // own chooser; the extras match those used when listing the targets.
        shareIntent.setPackage(resInfo.activityInfo.packageName);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.audiko_is_amazing));
        // The event records the chosen package name before the share starts.
        AnalyticsTracker.sendEvent("ui_action", "share", resInfo.activityInfo.packageName);
        context.startActivity(shareIntent);
    }

    private ShareClickListener(DensityUtils.ShareAdapter adapter, String shareText, Context context) {

        this.adapter = adapter;
        this.shareText = shareText;
        this.context = context;
    }

    public static DialogInterface.OnClickListener create(DensityUtils.ShareAdapter adapter, String shareText, Context context) {
        return new ShareClickListener(adapter, shareText, context);
    }
}
