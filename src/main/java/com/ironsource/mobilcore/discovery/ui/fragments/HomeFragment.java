/*
 * Shows the home feed: a load-more list of cards with an optional banner header. The fragment is
 * retained across activity recreation. The adapter is built only once the list view is attached,
 * because it needs the list's measured width and height. Adapter callbacks drive the list's
 * loading, idle and error states. The host activity calls back on stop to clear the banner cache
 * and on restart to refresh the banner.
 */
package com.ironsource.mobilcore.discovery.ui.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ironsource.hoolappapis.objects.ThumbnailItem;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.HomeAdapter;
import com.ironsource.mobilcore.discovery.adapters.HomeDataLoader;
import com.ironsource.mobilcore.discovery.interfaces.CardListener;
import com.ironsource.mobilcore.discovery.listeners.ActivityListener;
import com.ironsource.mobilcore.discovery.listeners.ViewListeners;
import com.ironsource.mobilcore.discovery.monetization.offers.ImpressionTracker;
import com.ironsource.mobilcore.discovery.monetization.offers.MonetizableAppsFeed;
import com.ironsource.mobilcore.discovery.ui.activities.DiscoveryMainActivity;
import com.ironsource.mobilcore.discovery.ui.fragments.base.AnalyticsFragment;
import com.ironsource.mobilcore.discovery.ui.views.BannerView;
import com.ironsource.mobilcore.discovery.ui.views.LoadMoreListView;

public class HomeFragment extends AnalyticsFragment implements ActivityListener{

    private LoadMoreListView cardsListView;
	private HomeAdapter cardsAdapter;

    // Layout mode
    private int layoutMode;

    private BannerView bannerView;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

	public HomeFragment() {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields when the activity is recreated. Each new view still
		// rebuilds bannerView and, once attached, the adapter.
		setRetainInstance(true);
		layoutMode = defaultLayoutMode();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mc_fragment_home, container, false);

		// Set cards list view
		cardsListView = (LoadMoreListView) view.findViewById(R.id.home_cardsLV);
        bannerView = new BannerView(getActivity());
        ((DiscoveryMainActivity)getActivity()).setListener(this);
		setupCardsList();

		return view;
	}

    @Override
    public void onDestroyView() {
        // Clears the adapter's data when the view goes away. The next attach builds a new adapter.
        super.onDestroyView();
        if (cardsAdapter != null)
            cardsAdapter.clearAll();
    }

    private void setupCardsList() {
		ViewListeners.setOnViewAttachedListener(cardsListView, new ViewListeners.OnViewAttachedListener() {
			@Override
			public void onViewAttached(View v) {
				// Only the cards list itself triggers setup; other views passed to the listener
				// are ignored.
				if (cardsListView == v) {
                    refreshBanner();

					Activity context = getActivity();
					Resources resources = context.getResources();

					// Calculate item width
					float horizontalPadding = resources.getDimension(R.dimen.listView_sidePadding) * 2;
					// Values from getDimension are in pixels. Example: a list 1080 px wide with 16
					// px side padding gives 1080 - 32 = 1048 px for each card row.
					int width = (int) (v.getWidth() - horizontalPadding);
					int height = v.getHeight();
					
					// Get Spacing
					int horizontalSpacing = (int) resources.getDimension(R.dimen.card_spacingHalf);
					int verticalSpacing = (int) resources.getDimension(R.dimen.card_spacingHalf);

					cardsAdapter = new HomeAdapter(context, layoutMode, width, height, horizontalSpacing, verticalSpacing, new CardListener.Callback() {
                        @Override
                        public void onLoadFinished() {
                            cardsListView.onLoadFinished();
                        }
                        @Override
                        public void onLoadMoreDisabled() {
                            cardsListView.disableLoadMore();
                        }
						@Override
						public void onFailed() {
							cardsListView.showError();
						}
						@Override
						public void onError() {
							cardsListView.showError();
						}
                        @Override
                        public void onIdle() {
                            cardsListView.showIdle();
                        }
                    });
					// Starts the first load before the adapter is attached. The list is then shown
					// in its idle state until a callback changes it.
					cardsAdapter.refresh();
					cardsListView.setAdapter(cardsAdapter);
					cardsListView.showIdle();
					
					// Set load more listener
					cardsListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							// When the list is still empty, for instance after an error on the
							// first load, a load-more request reloads from the start instead of
							// asking for the next page.
							if (cardsListView.hasItems())
								cardsAdapter.loadMore();
							else
								cardsAdapter.refresh();
						}
					});
				}
			}
		});
	}
	
	public void refreshBanner(){
     ListView listView = cardsListView.getListView();
            // The banner appears only when the resource flag allows it and HomeDataLoader already
            // holds cached data. Otherwise any existing banner header is removed.
            if (getResources().getBoolean(R.bool.bannerItem_shouldShowBanner)){
                if (bannerView!= null && HomeDataLoader.getInstance().hasCache()){
                    final ThumbnailItem thumbnail = HomeDataLoader.getInstance().getCacheData();

                    bannerView.setBannerImage(thumbnail.getBitmap());
                    bannerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the offer for the cached thumbnail's app. The thumbnail is
                            // captured when the banner is set up, so a later click uses that item.
                            MonetizableAppsFeed.getInstance().openOffer(getActivity(), thumbnail.getTitle(),thumbnail.getAppId());
                        }
                    });

                    // The header count check adds the banner at most once. This means the
                    // impression is reported only when the banner is first added, not on every
                    // refresh.
                    if (listView.getHeaderViewsCount() == 0){
                        listView.addHeaderView(bannerView);
                        // report the impression of the banner item.
                        ImpressionTracker.reportImpression(thumbnail.getApp());
                    }
				} else {
					listView.removeHeaderView(bannerView);
				}
			} else {
				listView.removeHeaderView(bannerView);
			}
	}

    private int defaultLayoutMode() {
        return 0;
    }

	@Override
	public String getScreenName() {
		return "App Discovery";
	}

	@Override
	public boolean isAnalyticsDeferred() {
		return true;
	}

    @Override
    public void onDataChanged() {
        // Called from the activity's onStop. The cache is dropped there, so the refreshBanner call
        // on restart removes the banner unless the loader has cached data again by then.
        HomeDataLoader.getInstance().clearCache();
    }

    @Override
    public void onActivityRestarted() {
        refreshBanner();
    }
}
