/*
 * Adds a SearchFragment to main_container only on first creation, because after a recreation the
 * fragment manager restores it and adding it again would stack a second copy. The up button goes
 * through finish, so every way out plays the slide animation.
 */
package com.ironsource.mobilcore.discovery.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.ui.activities.base.GAMEOBaseActionBarActivity;
import com.ironsource.mobilcore.discovery.ui.fragments.SearchFragment;

/**
 * Hosts the search screen; it slides in from the bottom and out the same way.
 */
public class SearchActivity extends GAMEOBaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_main);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, SearchFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish(); the first animation is for the screen that comes back, the
        // second for this one leaving.
        overridePendingTransition(R.anim.search_slide_in_from_bottom, R.anim.search_slide_out_from_bottom);
    }
}
