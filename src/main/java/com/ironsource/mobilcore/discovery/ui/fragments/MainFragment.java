/*
 * Hosts a two-page ViewPager with a tab strip, recolours the header view and status bar for each
 * page, and asks the visible page's fragment to record its analytics screen. newInstance puts an
 * optional starting tab into the arguments. onCreateView builds the adapter, links pager and tabs,
 * and selects the starting tab without animation. Only after that does it register a page listener
 * that animates later colour changes. The adapter remembers the last toolbar colour it applied, so
 * each animation starts from the colour actually shown. On pause the current tab index goes to
 * preferences, and on resume the current page is tracked again after a delay.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.analytics.AppAnalytics;
import com.ironsource.mobilcore.discovery.analytics.ga.AnalyticsTracker;
import com.ironsource.mobilcore.discovery.ui.activities.SearchActivity;
import com.ironsource.mobilcore.discovery.ui.fragments.base.AnalyticsFragment;
import com.ironsource.mobilcore.discovery.utils.PagerSlidingTabStrip;
import com.ironsource.mobilcore.discovery.utils.PreferencesHolder;
import com.ironsource.mobilcore.discovery.utils.ToolbarHelper;
import com.ironsource.mobilcore.discovery.utils.AndroidUtils;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class MainFragment extends Fragment {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private View headerLayout;
	private MainPagerAdapter adapter;

	public MainFragment() {
		super();
	}

	/**
	 * initialTabIndex is unboxed by putInt, so it must not be null or a NullPointerException is
	 * thrown.
	 */
	public static MainFragment newInstance(Integer initialTabIndex) {
		MainFragment fragment = new MainFragment();

		Bundle args = new Bundle();
		args.putInt("com.ironsource.mobilcore.discovery.EXTRA_TAB_INDEX", initialTabIndex);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Runs each time the view is created, so recreating the view records another app open.
		AppAnalytics.trackAppOpened(DiscoveryApplication.getAppContext());

		final View view = inflater.inflate(R.layout.mc_fragment_main, container, false);

		// pager adapter:
		adapter = new MainPagerAdapter(getFragmentManager());

		// find UI elements:
		headerLayout = view.findViewById(R.id.main_headerLayout);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.main_tabs);
		pager = (ViewPager) view.findViewById(R.id.main_pager);

		// set adapter:
		pager.setAdapter(adapter);

		// The host must be an AppCompatActivity with a support action bar once this returns,
		// because the title is hidden through that cast right after.
		ToolbarHelper.setupToolbar(this, view, true, true);

		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

		// bind between ViewPager and tabs:
		tabStrip.setViewPager(pager);

		// enable saving each fragment's state
		pager.setOffscreenPageLimit(2);

		// start on the requested tab, or on the first one if none was given
		int initialTabIndexFromGCM = getArguments().getInt("com.ironsource.mobilcore.discovery.EXTRA_TAB_INDEX", -1);
		int initialTabIndex = initialTabIndexFromGCM == -1 ? 0 : initialTabIndexFromGCM;
		// A missing argument reads as -1 and maps to tab 0, while an argument of 1 selects tab 1.
		// Selection happens before the page listener exists, so this first colour change is not
		// animated and is not tracked here; onResume does the tracking.
		selectTab(initialTabIndex);

		// Every later page change animates from the adapter's stored colour and schedules screen
		// tracking for the newly shown page.
		tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				notifyTabSelected(position);

				adapter.applyTabColors(getActivity(), headerLayout, position, true);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		// pager is assigned in onCreateView, which runs before onResume.
		notifyTabSelected(pager.getCurrentItem());

		super.onResume();
	}

	@Override
	public void onPause() {
		// Saved on every pause, so the stored value is always the tab shown when the fragment last
		// paused.
		PreferencesHolder.getPreferences().putInt("com.ironsource.mobilcore.discovery.PREF_TAB_INDEX", pager.getCurrentItem());

		super.onPause();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Removes items added earlier by the activity or other fragments, so only this fragment's
		// menu is shown.
		menu.clear();

		inflater.inflate(R.menu.gameo_menu_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Activity activity = getActivity();

		// Handle item selection
		int id = item.getItemId();
		boolean handled = true;

		// Home finishes the activity, and search opens SearchActivity with a slide transition.
		// Only these two ids return true directly; others go to the superclass.
		if (id == android.R.id.home) {
			activity.finish();
		} else if (id == R.id.action_search) {
			Intent searchIntent = new Intent(activity, SearchActivity.class);
			activity.startActivity(searchIntent);
			activity.overridePendingTransition(R.anim.search_slide_in_from_bottom, R.anim.search_slide_out_from_bottom);

			AnalyticsTracker.getInstance().trackEvent("Navigation", "Search Button Pressed");
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	public void selectTab(int tabIndex) {
		// Before onCreateView both fields are null and the call is ignored rather than remembered.
		if (pager == null || adapter == null) {
			return;
		}
		pager.setCurrentItem(tabIndex);

		// The non-animated path also sets the adapter's currentColor, so the next animation starts
		// from this colour.
		adapter.applyTabColors(getActivity(), headerLayout, tabIndex, false);
	}

	/**
	 * The 500 ms delay gives the pager time to add the page fragment before the lookup.
	 */
	private void notifyTabSelected(final int position) {
		// after a short delay, let the selected page's fragment track its screen
		DiscoveryApplication.getUIHandler()
				.postDelayed(new Runnable() {
					@Override
					public void run() {
						String fragmentTag = fragmentTag(pager, position);

						// By the time the runnable runs the fragment may be detached, in which
						// case getFragmentManager returns null and nothing is tracked.
						if (getFragmentManager() != null) {
							Fragment f = getFragmentManager().findFragmentByTag(fragmentTag);

							if (f != null && f instanceof AnalyticsFragment) {
								AnalyticsFragment af = (AnalyticsFragment) f;
								af.trackScreen();
							}
						}
					}
				}, 500);
	}

	private String fragmentTag(ViewPager pager, int position) {
		// Matches the tag FragmentPagerAdapter gives the fragments it adds. For example, pager id
		// 7 and position 1 give "android:switcher:7:1".
		return "android:switcher:" + pager.getId() + ":" + position;
	}

	/**
	 * Static, so the adapter holds no reference to the outer fragment.
	 */
	private static class MainPagerAdapter extends FragmentPagerAdapter {

		private Integer currentColor = 0;

		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Positions other than 0 and 1 return null; getCount keeps the pager within those two.
			AnalyticsFragment fragment = null;

			switch (position) {
			case 0:
				fragment = HomeFragment.newInstance();
				break;
			case 1:
				fragment = CategoriesFragment.newInstance();
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int index) {
			String title = null;

			// An unknown index leaves titleResId null, and the method returns a null title.
			Integer titleResId = null;
			switch (index) {
			case 0:
				titleResId = R.string.home_title;
				break;
			case 1:
				titleResId = R.string.categories_title;
				break;
			}
			if (titleResId != null) {
				title = DiscoveryApplication.getAppContext().getString(titleResId);
			}
			return title;
		}

		@SuppressLint("NewApi")
		public void applyTabColors(final Activity activity, View view, int position, boolean animate) {

			// A position with no case leaves both ids null, which skips the toolbar and status bar
			// changes.
			Integer toolbarColorResId = null;
			Integer statusBarColorResId = null;
			switch (position) {
			case 0:
				toolbarColorResId = R.color.screen_home_toolbar;
				statusBarColorResId = R.color.screen_home_statusBar;
				break;
			case 1:
				toolbarColorResId = R.color.screen_categories_toolbar;
				statusBarColorResId = R.color.screen_categories_statusBar;
				break;
			case 2:
				toolbarColorResId = R.color.screen_userGames_toolbar;
				statusBarColorResId = R.color.screen_userGames_statusBar;
				break;
			}

			if (toolbarColorResId != null) {

				int newColor = activity.getResources().getColor(toolbarColorResId);

				if (animate) {
					// Animates the view's backgroundColor property over 200 ms. ArgbEvaluator
					// interpolates each colour channel separately; plain integer interpolation of
					// the packed colour would give wrong in-between hues.
					ValueAnimator colorAnimation = ObjectAnimator.ofInt(view, "backgroundColor", currentColor, newColor);
					colorAnimation.setDuration(200);
					colorAnimation.setEvaluator(new ArgbEvaluator());
					colorAnimation.start();
				} else {
					view.setBackgroundColor(newColor);
				}
				// Updated immediately, even while an animation is still running, so a quick second
				// change starts from the target colour.
				currentColor = newColor;
			}

			// Status bar colouring runs only on API 21 and above, 100 ms after the toolbar change.
			if (AndroidUtils.isSdkAtLeast(21) && statusBarColorResId != null) {
				// Copied into a final local so the anonymous Runnable can capture it; the value is
				// a colour resource id.
				final int statusBarColor = statusBarColorResId;
				DiscoveryApplication.getUIHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ToolbarHelper.setStatusBarColor(activity, statusBarColor);
					}
				}, 100);
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

	}

}
