package com.ironsource.mobilcore.discovery.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.listeners.ActivityListener;
import com.ironsource.mobilcore.discovery.ui.activities.base.GAMEOBaseActionBarActivity;
import com.ironsource.mobilcore.discovery.ui.fragments.MainFragment;

public class DiscoveryMainActivity extends GAMEOBaseActionBarActivity {

	public static final String EXTRA_TAB_INDEX = "com.ironsource.mobilcore.discovery.EXTRA_TAB_INDEX";
    public static final String FRAGMENT_TAG_MAIN_FRAGMENT = "com.ironsource.mobilcore.discovery.TAG_MAIN_FRAGMENT";
    private int tabIndex;
    private ActivityListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.mc_activity_main);

        // show main fragment
        if (savedInstanceState == null) {
            // Only added on a fresh create; after recreation the fragment manager restores the
            // existing fragment under the same tag.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, MainFragment.newInstance(getIntent().getIntExtra(EXTRA_TAB_INDEX, 0)), FRAGMENT_TAG_MAIN_FRAGMENT)
                    .commit();
        }

        // handle intent
        handleIntent(getIntent());
	}

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Reads the tab index from the intent and, when one is given and the main fragment exists,
     * selects the requested tab of the main fragment.
     * @param intent The intent that lead either to the initialization of this {@link android.app.Activity} or to
     *               its notification of a new intent arriving.
     */
    private void handleIntent(Intent intent){
        // -1 means no tab was requested; any other value, including 0, triggers the selection
        // below.
        tabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, -1);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN_FRAGMENT);
        if (fragment!=null && fragment instanceof MainFragment && tabIndex!= -1 ){
            ((MainFragment)fragment).selectTab(tabIndex);
        }
    }

    public void setListener(ActivityListener mListener) {
        listener = mListener;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The listener is only set by a fragment and may be null until then.
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (listener != null) {
            listener.onActivityRestarted();
        }
    }
}
