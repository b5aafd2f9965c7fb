/*
 * Lists categories in a single ListView backed by a CategoriesAdapter. The adapter is built
 * whenever the view is created and cleared when that view is destroyed. The screen reports itself
 * to analytics under a fixed name, with its analytics marked as deferred.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.CategoriesAdapter;
import com.ironsource.mobilcore.discovery.ui.fragments.base.AnalyticsFragment;

public class CategoriesFragment extends AnalyticsFragment {

	private ListView listView;
	private CategoriesAdapter adapter;

	public static CategoriesFragment newInstance() {
		return new CategoriesFragment();
	}

	public CategoriesFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mc_fragment_categories, container, false);

        // set cards list view
        listView = (ListView) view.findViewById(R.id.categories_catsLV);

        // Runs on every onCreateView, so a recreated view gets a new adapter. The inflater is
        // passed in, but setupAdapter does not use it.
        setupAdapter(inflater);


		return view;
	}

    @Override
    public void onDestroyView() {
        // Clears the adapter once the view is gone, since the next view will build its own
        // adapter.
        super.onDestroyView();
        if (adapter != null)
            adapter.clearAll();
    }

    @Override
    public String getScreenName() {
        return "Explore More";
    }

    @Override
    public boolean isAnalyticsDeferred() {
        return true;
    }

    /**
	 * Setup adapter
	 */
	private void setupAdapter(LayoutInflater inflater) {
		adapter = new CategoriesAdapter(getActivity());
		listView.setAdapter(adapter);
	}
}
