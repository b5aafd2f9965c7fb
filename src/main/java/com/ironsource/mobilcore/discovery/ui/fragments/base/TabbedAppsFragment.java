/*
 * Hosts a ViewPager of app-list fragments under a sliding tab strip and a toolbar. Subclasses
 * supply the pages through createAdapter. The selected position survives recreation through the
 * saved-state bundle. Each page selection, the first one included, reports the selected
 * AppListFragment's screen to analytics. The tab strip is bound to the pager only after it has
 * been laid out, so its tab widths can decide whether the tabs stretch.
 */
package com.ironsource.mobilcore.discovery.ui.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.listeners.ViewListeners;
import com.ironsource.mobilcore.discovery.utils.PagerSlidingTabStrip;
import com.ironsource.mobilcore.discovery.utils.ToolbarHelper;

import java.util.ArrayList;

public abstract class TabbedAppsFragment extends Fragment {
    private PagerSlidingTabStrip tabStrip;
    private ViewPager.SimpleOnPageChangeListener pageListener;
    /**
     * Index of the selected tab, saved under "CurrentPosition"; 0 on a fresh start.
     */
    private int currentPosition;
    protected ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("CurrentPosition", 0);
        } else {
            currentPosition = 0;
        }
        View view = inflater.inflate(R.layout.mc_fragment_infinity_app_grid, container, false);
        ToolbarHelper.setupToolbar(this, view, true, true,
                R.color.screen_infinityAppGrid_toolbar, R.color.screen_infinityAppGrid_statusBar);

        final TabsPagerAdapter<?> adapter = createAdapter();
        pager = (ViewPager) view.findViewById(R.id.infinityAppGrid_pager);
        // The number of neighbouring pages kept alive comes from a resource integer.
        pager.setOffscreenPageLimit(getResources().
                getInteger(R.integer.infiniteAppsTabs_offScreenCacheNumber));
        pager.setAdapter(adapter);
        pageListener = new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // getItem hands back the adapter's stored fragment instance, so trackScreen runs
                // on the page the adapter holds.
                Fragment f = adapter.getItem(currentPosition);
                if (f != null && f instanceof AppListFragment) {
                    ((AppListFragment) f).trackScreen();
                }
            }
        };

        // Called directly so the page shown first is tracked as well, since no selection event has
        // happened for it yet.
        pageListener.onPageSelected(currentPosition);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.infinityAppGrid_tabStrip);
        // The listener is registered on the tab strip rather than on the pager itself.
        tabStrip.setOnPageChangeListener(pageListener);
        setupTabStrip();
        return view;
    }

    protected abstract TabsPagerAdapter<?> createAdapter();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CurrentPosition", currentPosition);
    }

    private void setupTabStrip() {
        ViewListeners.setOnViewAttachedListener(tabStrip, new ViewListeners.OnViewAttachedListener() {
            @Override
            public void onViewAttached(View view) {
                if (tabStrip == view) {
                    ViewGroup tabsContainer = tabStrip.getTabsContainer();
                    int tabsWidth = view.getWidth();
                    int totalTabsWidth = 0;
                    // Sums the measured tab widths; e.g. three 200px tabs total 600, which is
                    // narrower than a 720px strip, so the tabs are expanded to fill it.
                    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                        totalTabsWidth += tabsContainer.getChildAt(i).getMeasuredWidth();
                    }
                    // Stretch the tabs when they don't fill the strip
                    if (totalTabsWidth < tabsWidth) {
                        tabStrip.setShouldExpand(true);
                    }
                    // Binding waits for the strip to be attached, like the width check above.
                    tabStrip.setViewPager(pager);
                }
            }
        });
    }

    /**
     * Keeps one pre-built fragment per tab in insertion order. Subclasses fill it with
     * addFragment, and each tab's title is its fragment's getTitle.
     */
    public abstract static class TabsPagerAdapter<K extends AppListFragment<?>> extends FragmentPagerAdapter {

        private ArrayList<K> fragments = new ArrayList<K>();

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance rather than creating one; an out-of-range position
            // throws IndexOutOfBoundsException.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getFragmentAt(position).getTitle();
        }

        protected void addFragment(K fragment) {
            fragments.add(fragment);
        }

        protected K getFragmentAt(int position) {
            return fragments.get(position);
        }
    }
}
