package com.ironsource.mobilcore.discovery.ui.activities.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.ui.fragments.base.TabbedAppsFragment;

public abstract class BaseInfiniteAppsActivity extends GAMEOBaseActionBarActivity {

    public static final String FRAGMENT_TAG_INFINITY_APPS = "com.ironsource.mobilcore.discovery.FRAGMENT_TAG_INFINITY_APPS";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.mc_activity_infinity_app_grid);

        // Show apps fragment
        if (savedInstanceState == null) {
            // Skipped when restoring from saved state, since the restored fragment is already
            // attached under this tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.infinity_container, createFragment(), FRAGMENT_TAG_INFINITY_APPS)
                    .commit();
        }

        // Set title
        setTitle(getScreenTitle());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up simply finishes this screen rather than navigating to a parent.
                finish();
                return true;

            // Otherwise return default options
            default:
                return super.onOptionsItemSelected(item);
        }
	}

    /**
     * To be implemented by derived classes, return the title to be shown as the screen's title
     * @return The screen's title
     */
    protected abstract String getScreenTitle();

    /**
     * To be implemented by derived classes, create and return the fragment to be presented as the
     * content of this activity.
     * @return A TabbedAppsFragment that is presented as the content of this activity
     */
    protected abstract TabbedAppsFragment createFragment();
}
