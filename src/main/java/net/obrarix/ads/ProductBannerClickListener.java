/*
 * Handles the product banner's close button by replacing the bottom container's content with an
 * upgrade banner. Trial skus get the plain upgrade layout, wired to UpgradeClickListener. Every
 * other sku gets the same layout with its text changed, and a click leads to
 * RemoveAdsClickListener. The listener is set on the container itself, so a tap anywhere on the
 * banner opens the payment screen.
 */
package net.obrarix.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obrarix.R;

final class ProductBannerClickListener implements View.OnClickListener {

    private final AdManager adManager;
    private final String sku;
    private final Context context;

    private ProductBannerClickListener(AdManager adManager, String sku, Context context) {
        this.adManager = adManager;
        this.sku = sku;
        this.context = context;
    }

    public static View.OnClickListener create(AdManager adManager, String sku, Context context) {
        return new ProductBannerClickListener(adManager, sku, context);
    }

    @Override
    public void onClick(final View v) {
        // Matches "_trial" anywhere in the sku, ignoring case.
        if (sku.toLowerCase().contains("_trial")) {
            // Clearing detaches the ad view without destroying it; it stays in bannerViews until
            // destroyAds.
            adManager.bottomBannerContainer.removeAllViews();
            adManager.bottomBannerContainer.setOnClickListener(UpgradeClickListener.create(context));

            final View layout = LayoutInflater
                    .from(context)
                    .inflate(R.layout.product_upgrade_banner, null);
            // A width and height of -1 are MATCH_PARENT, so the banner fills the container.
            adManager.bottomBannerContainer.addView(
                    layout, new LinearLayout.LayoutParams(-1, -1));

            adManager.bottomBannerContainer.setVisibility(View.VISIBLE);
        } else {
            adManager.bottomBannerContainer.removeAllViews();
            adManager.bottomBannerContainer.setOnClickListener(RemoveAdsClickListener.create(context));

            // Inflated attached to the container, so the returned view is the container itself and
            // the text lookup searches within it.
            final View container = LayoutInflater.from(context)
                    .inflate(R.layout.product_upgrade_banner, adManager.bottomBannerContainer, true);

            ((TextView) container.findViewById(R.id.banner_text)).setText(R.string.upgrade_and_remove_ads);

            adManager.bottomBannerContainer.setVisibility(View.VISIBLE);
        }
    }

}
