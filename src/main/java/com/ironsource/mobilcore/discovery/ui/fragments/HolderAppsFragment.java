/*
 * Shows a paged list of apps for one app holder. newInstance stores the holder id and title in the
 * arguments. loadPage asks the DataManager for badge items one page at a time and hands the
 * results to the inherited pagingCallback. getScreenName builds the analytics name from the
 * holder's first label.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.os.Bundle;

import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.mapping.enums.PriceFilter;
import com.ironsource.mobilcore.discovery.ui.fragments.base.AppListPageFragment;

import java.text.MessageFormat;

public class HolderAppsFragment extends AppListPageFragment<Label> {

    public static HolderAppsFragment newInstance(Integer appsHolderId, String title){

        Bundle args = new Bundle();
        // This key is also used by PaidAppsFragment for the same id, and getScreenName reads it
        // back.
        args.putInt("com.ironsource.mobilcore.discovery.ARG_APPS_HOLDER_ID", appsHolderId);
        args.putString("com.ironsource.mobilcore.discovery.ARG_TITLE", title);

        HolderAppsFragment fragment = new HolderAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public HolderAppsFragment() {}

    @Override
    protected void loadPage(int pageNo, Integer appsHolderId, int catId) {
        // Requests a single page, wrapped as a one-element array.
        DataManager.getInstance().fetchBadgeItems(appsHolderId, catId, new Integer[]{pageNo} ,getRequestedFields(), pagingCallback);
    }

    @Override
    public String getScreenName() {

        // Get fragment arguments
        Bundle args = getArguments();
        int appHolderId = args.getInt("com.ironsource.mobilcore.discovery.ARG_APPS_HOLDER_ID");
        //noinspection unchecked
        Label[] labels = DataManager.getInstance().getAppData().getLabels(appHolderId);
        String chartTitle = "N/A";
        // With no labels, the title stays "N/A", which has no "Paid" in it, so the price type
        // becomes FREE.
        if (labels.length > 0){
            chartTitle = labels[0].getText();
        }

        String paidTypeName;
        // The price type is guessed from the label text. Example: a label "Top Paid" gives PAID,
        // while "Top Free" or "N/A" gives FREE. The match is case-sensitive.
        if (chartTitle.contains("Paid")) paidTypeName = PriceFilter.PAID.name();
        else paidTypeName = PriceFilter.FREE.name();

        // In MessageFormat, a doubled single quote prints one literal quote. Example: "Apps Grid -
        // 'Top Paid' - 'PAID'".
        return MessageFormat.format("Apps Grid - ''{0}'' - ''{1}''", chartTitle, paidTypeName);
    }
}
