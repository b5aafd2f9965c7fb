/*
 * Reads the screen title and an int array of app holder ids from the launching intent, and passes
 * the ids to InfinityAppsFragment for the tabs.
 */
package com.ironsource.mobilcore.discovery.ui.activities;

import com.ironsource.mobilcore.discovery.ui.activities.base.BaseInfiniteAppsActivity;
import com.ironsource.mobilcore.discovery.ui.fragments.InfinityAppsFragment;
import com.ironsource.mobilcore.discovery.ui.fragments.base.TabbedAppsFragment;

/**
 * A category's apps, in a free and a paid tab.
 */
public class CategoriesInfiniteAppsActivity extends BaseInfiniteAppsActivity {

    @Override
    protected String getScreenTitle() {
        // Null when the launching intent carries no title extra.
        return getIntent().getStringExtra("com.ironsource.mobilcore.discovery.EXTRA_ACTIONBAR_TITLE");
    }

    @Override
    protected TabbedAppsFragment createFragment() {
        // getIntArrayExtra gives null when the ids extra is absent, and that null goes to
        // newInstance.
        return InfinityAppsFragment.newInstance(getIntent().getIntArrayExtra("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS"));
    }
}
