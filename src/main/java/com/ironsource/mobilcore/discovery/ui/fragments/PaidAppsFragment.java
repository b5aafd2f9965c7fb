/*
 * Shows a paged list of apps for one app holder, filtered to free or paid. newInstance stores the
 * price filter, title and holder id in the arguments. loadPage reads the filter back for each
 * request and passes results to the inherited pagingCallback. getScreenName names the screen after
 * the holder's first category and the filter.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.os.Bundle;

import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.mobilcore.discovery.ui.fragments.base.AppListPageFragment;

import java.text.MessageFormat;

public class PaidAppsFragment extends AppListPageFragment<Category> {

    private final static String ARG_PAID_TYPE = "com.ironsource.mobilcore.discovery.ARG_PAID_TYPE";
    private final static String ARG_TITLE = "com.ironsource.mobilcore.discovery.ARG_TITLE";

    public static PaidAppsFragment newInstance(PriceFilter priceFilter, int appsHolderId, String title){

        Bundle args = new Bundle();
        // PriceFilter is an enum, so it can be stored as a Serializable and cast back on read.
        args.putSerializable(ARG_PAID_TYPE, priceFilter);
        args.putString(ARG_TITLE, title);
        // This is the same holder-id key that HolderAppsFragment uses. getScreenName reads it back
        // from here.
        args.putInt("com.ironsource.mobilcore.discovery.ARG_APPS_HOLDER_ID", appsHolderId);

        PaidAppsFragment fragment = new PaidAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadPage(int pageNo, Integer appsHolderId, int catId) {

        PriceFilter paidType = (PriceFilter)getArguments().getSerializable(ARG_PAID_TYPE);
        // Fetches one page, wrapped as a single-element array, for the given holder, category and
        // price filter.
        DataManager.getInstance().fetchFilteredItems(appsHolderId, catId, new Integer[]{pageNo}, paidType, getRequestedFields(), pagingCallback);
    }

    @Override
    public String getScreenName() {

        // Get fragment arguments
        Bundle args = getArguments();
        PriceFilter paidType = (PriceFilter) args.getSerializable(ARG_PAID_TYPE);
        int appHolderId = args.getInt("com.ironsource.mobilcore.discovery.ARG_APPS_HOLDER_ID");

        String infinityTitle;
        //noinspection unchecked
        Category[] categories = DataManager.getInstance().getAppData().getCategories(appHolderId);
        // When no category is found, the name falls back to "N/A".
        if (categories.length > 0)
            infinityTitle = categories[0].getName();
        else
            infinityTitle = "N/A";

        // In MessageFormat, a doubled single quote prints one literal quote. Example: for category
        // "Games" and filter PAID, the name is "Apps Grid - 'Games' - 'PAID'".
        return MessageFormat.format("Apps Grid - ''{0}'' - ''{1}''", infinityTitle, paidType.name());
    }
}
