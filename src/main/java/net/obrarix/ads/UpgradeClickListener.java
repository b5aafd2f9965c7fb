/*
 * Click handler for the trial upgrade banner: it records the "upgrade_for_free" screen in
 * analytics and then opens PaymentActivity with that same "upgrade_for_free" value.
 */
package net.obrarix.ads;

import android.content.Context;
import android.view.View;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.ui.PaymentActivity;

final class UpgradeClickListener implements View.OnClickListener {

    private final Context context;

    private UpgradeClickListener(Context context) {
        this.context = context;
    }

    public static View.OnClickListener create(Context context) {
        return new UpgradeClickListener(context);
    }

    @Override
    public void onClick(final View v) {
        AnalyticsTracker.sendScreen("upgrade_for_free");
        PaymentActivity.start(context, "upgrade_for_free");
    }

}
