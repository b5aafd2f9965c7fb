package net.obrarix.ui;

import android.support.v7.widget.RecyclerView;

import net.obrarix.ads.AdManager;

/**
 * Native ad placement in the list pages, under each page's tracking name: while the page's
 * AdManager can show ads, the list ends with its games banner row.
 */
final class AdapterTracking {

    private AdapterTracking() {
    }

    static boolean isEnabled(ProductActivity page) {
        return ((AdManager) page.purchaseManager).canShowAds();
    }

    static RecyclerView.Adapter wrap(ProductActivity page, RecyclerView.Adapter adapter, String trackingName) {
        return ((AdManager) page.purchaseManager).wrapAdapter(page, adapter, trackingName);
    }
}
