/*
 * Base fragment that reports its screen name to the analytics tracker on resume, unless the
 * subclass defers tracking and calls trackScreen itself at some later point.
 */
package com.ironsource.mobilcore.discovery.ui.fragments.base;

import android.support.v4.app.Fragment;

import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;

public abstract class AnalyticsFragment extends Fragment {

    protected abstract boolean isAnalyticsDeferred();

    protected abstract String getScreenName();

    public void trackScreen() {
        AnalyticsTracker.getInstance().trackScreen(getScreenName());
    }


    @Override
    public void onResume() {
        if (!isAnalyticsDeferred()) {
            trackScreen();
        }
        super.onResume();
    }
}
