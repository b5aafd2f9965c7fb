/*
 * Shows app holders as tabs, with one page per holder. The ids travel through the fragment
 * arguments as an int array; createAdapter reads them back as Integer objects, then looks up a
 * label for each to title its HolderAppsFragment page.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.mobilcore.discovery.ui.fragments.base.TabbedAppsFragment;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;
import com.ironsource.mobilcore.discovery.utils.FeedTitles;

public class AppHoldersFragment extends TabbedAppsFragment {

    /**
     * Builds its page list once, in the constructor. When no labels come back, the adapter has no
     * pages.
     */
    protected static class AppHoldersAdapter extends TabsPagerAdapter<HolderAppsFragment> {
        public AppHoldersAdapter(FragmentManager fm, Integer[] appsHolderIds) {
            super(fm);

            //noinspection unchecked
            Label[] holders = DataManager.getInstance().getAppData().getLabels(appsHolderIds);

            // Fill fragments from holders labels
            if (holders.length > 0) {
                // Page i pairs the id at index i with the chart name of the label at index i. This
                // assumes the label array follows the order of the ids.
                for(int i = 0; i < holders.length; i++){
                    String title = FeedTitles.getChartName(holders[i]);
                    addHolderPage(appsHolderIds[i], title);
                }
            }
        }

        private void addHolderPage(Integer appsHolderId, String title){
            HolderAppsFragment frg = HolderAppsFragment.newInstance(appsHolderId, title);
            addFragment(frg);
        }
    }

    public static AppHoldersFragment newInstance(int[] ids){
        Bundle args = new Bundle();
        args.putIntArray("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS", ids);

        AppHoldersFragment fragment = new AppHoldersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected TabsPagerAdapter<?> createAdapter() {
        // Uses the same argument key that newInstance writes. This key must stay in sync with
        // newInstance.
        int[] args = getArguments().getIntArray("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS");
        Integer[] ids = AndroidUtils.toIntegerArray(args);
        return new AppHoldersAdapter(getFragmentManager(), ids);
    }
}
