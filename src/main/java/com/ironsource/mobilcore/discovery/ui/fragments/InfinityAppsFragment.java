/*
 * Shows one app holder as two tabs, top free and top paid. Each tab is a PaidAppsFragment filtered
 * by price. The holder ids travel through the arguments as an int array, but only the first one is
 * used.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.ui.fragments.base.TabbedAppsFragment;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;

public class InfinityAppsFragment extends TabbedAppsFragment {

    public static InfinityAppsFragment newInstance(int[] ids){
        Bundle args = new Bundle();
        args.putIntArray("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS", ids);

        InfinityAppsFragment fragment = new InfinityAppsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    protected static class PaidTypePagerAdapter extends TabsPagerAdapter<PaidAppsFragment>{
        public PaidTypePagerAdapter(FragmentManager fm, Integer appsHolderId) {
            // Titles come from the application context's resources, because the adapter has no
            // fragment or activity of its own to read them from.
            super(fm);

            Resources res = DiscoveryApplication.getAppContext().getResources();

            // Add free apps
            String freeTitle = res.getString(R.string.infinityAppGrid_topFree);
            // Pages are added free first, then paid. Both pages use the same holder id.
            addPageForType(PriceFilter.FREE, appsHolderId, freeTitle);

            // Add paid apps
            String paidTitle = res.getString(R.string.infinityAppGrid_topPaid);
            addPageForType(PriceFilter.PAID, appsHolderId, paidTitle);
        }

        /**
         * The paidTitle parameter carries the title for either price type, free as well as paid.
         */
        private void addPageForType(PriceFilter priceFilter, Integer appsHolderId, String paidTitle){
            PaidAppsFragment frg = PaidAppsFragment.newInstance(priceFilter, appsHolderId, paidTitle);
            addFragment(frg);
        }
    }

    @Override
    protected TabsPagerAdapter<?> createAdapter() {
        int[] args = getArguments().getIntArray("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS");
        Integer[] ids = AndroidUtils.toIntegerArray(args);
        // Needs at least one id, since an empty array fails at ids[0]. Any ids after the first are
        // ignored.
        return new PaidTypePagerAdapter(getFragmentManager(), ids[0]);
    }
}
