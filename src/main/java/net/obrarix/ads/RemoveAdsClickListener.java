/*
 * Click handler for the remove-ads banner: it records the "click_remove_ads" screen in analytics
 * and opens PaymentActivity with "upgrade_and_remove_ads", using the context given at creation.
 */
package net.obrarix.ads;

import android.content.Context;
import android.view.View;

import net.obrarix.analytics.AnalyticsTracker;
import net.obrarix.ui.PaymentActivity;

final class RemoveAdsClickListener implements View.OnClickListener {

    private final Context context;

    private RemoveAdsClickListener(Context context) {
        this.context = context;
    }

    public static View.OnClickListener create(Context context) {
        return new RemoveAdsClickListener(context);
    }

    @Override
    public void onClick(final View v) {
        AnalyticsTracker.sendScreen("click_remove_ads");
        PaymentActivity.start(context, "upgrade_and_remove_ads");
    }

}
