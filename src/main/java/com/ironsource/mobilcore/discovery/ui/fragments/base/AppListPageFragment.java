/*
 * Each next-page request passes the app-holder id from the fragment arguments, the current page
 * and the page size, then advances the counter, so calls go 0, 1, 2 and so on.
 */
package com.ironsource.mobilcore.discovery.ui.fragments.base;

import com.ironsource.hoolappapis.objects.BaseItem;

public abstract class AppListPageFragment<K extends BaseItem> extends AppListFragment<K> {

    protected abstract void loadPage(int appHolderId, Integer page, int pageSize);

    @Override
    protected void loadNextPage() {
        loadPage(getArguments().getInt("com.ironsource.mobilcore.discovery.ARG_APPS_HOLDER_ID"), page, pageSize);
        page++;
    }


    @Override
    public String getTitle() {
        return getArguments().getString("com.ironsource.mobilcore.discovery.ARG_TITLE");
    }
}
