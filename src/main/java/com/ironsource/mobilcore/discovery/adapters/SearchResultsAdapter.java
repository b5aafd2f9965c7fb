/*
 * Drives the search results list. setResults feeds batches of AppDetails into the shared items
 * list: the first batch is laid out in sections with separator rows, and later batches are
 * appended as game rows. getView turns each item into a row, and each row view keeps its holder in
 * the view tag, so recycled rows are rebound without being inflated again. SearchResultHolder
 * fills a game row and hands it to the impression tracker. clearItems resets the first-load flag,
 * so the next batch is sectioned again.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.monetization.offers.ImpressionTracker;
import com.ironsource.mobilcore.discovery.utils.DisplayHelper;
import com.ironsource.mobilcore.discovery.utils.PackageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchResultsAdapter extends SectionedAdapter<AppDetails> {
	private boolean firstLoad = true;
	private ImpressionTracker displayOptions = new ImpressionTracker();
	/**
	 * Icon width in pixels, taken from the first row's layout and shared by all holders when
	 * building image URLs; it stays null until a row is bound.
	 */
	private Integer listWidth;

	public SearchResultsAdapter(Activity activityContext) {
		super(activityContext);
	}

	public void setResults(List<AppDetails> results) {
		// Only the first non-empty batch after construction or clearItems() goes through
		// addSectionItems; later batches append with addItems.
		if (firstLoad) {
			addSectionItems(items, results, ItemType.GAME.ordinal(),
					ItemType.SEPARATOR.ordinal(), -1);
			firstLoad = results.isEmpty();
		} else {
			addItems(items, results, ItemType.GAME.ordinal());
		}
		notifyDataSetChanged();
	}

	public void showSearchResultsHeader() {
		addHeader(items, ItemType.SEPARATOR.ordinal(), R.string.search_results);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView already carries the holder set below, so only new rows are
		// inflated and wired to their views.
		AdapterViewHolder holder = convertView == null ? null
				: (AdapterViewHolder) convertView.getTag();
		AdapterItem item = items.get(position);
		if (holder == null) {
			if (item.getViewType() == ItemType.GAME.ordinal()) {
				holder = new SearchResultHolder();
				convertView = inflater.inflate(R.layout.list_item_search_result,
						null);
			} else if (item.getViewType() == ItemType.SEPARATOR.ordinal()) {
				holder = ListItems.newSeparatorHolder();
				convertView = inflater
						.inflate(R.layout.list_item_separator, null);
			}
			holder.bindView(convertView);
			convertView.setTag(holder);
		}
		// This runs for new and recycled rows alike, so every row shows the item at this position.
		holder.bindItem(item);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// There are two types, matching the ordinals that GAME and SEPARATOR items use as view
		// types.
		return ItemType.values().length;
	}

	private class SearchResultHolder extends SectionViewHolder {
		private TextView priceView;
		private View installedIcon;
		private RatingBar ratingBar;

		@Override
		public void bindView(View root) {
			super.bindView(root);
			priceView = (TextView) root
					.findViewById(R.id.searchListItem_priceTV);
			installedIcon = root
					.findViewById(R.id.searchListItem_appIsInstalledIV);
			ratingBar = (RatingBar) root
					.findViewById(R.id.searchListItem_ratingBar);

			// The listener is made once per row view and reads the holder's item at click time, so
			// it follows whatever item was bound last.
			mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = item.getContent().getTitle();
					String appId = item.getContent().getAppId();
					showDialog(title, appId);
				}
			});

			// Set from the first bound row and reused for every later image request; the row is not
			// laid out yet here, so the width is the icon's size from the layout.
			if (listWidth == null) {
				listWidth = iconView.getLayoutParams().width;
			}

		}

		@Override
		public void bindItem(AdapterItem adapterItem) {
			super.bindItem(adapterItem);
			AppDetails app = item.getContent();

			// The URL is formatted from getPrice(), with the icon width in both value slots.
			String imageUrl = DisplayHelper.formatWithTwoValues(app.getPrice(), listWidth, listWidth);

			ImageLoader.getInstance().displayImage(imageUrl, iconView, imageLoader);

			nameView.setText(app.getSubtitle());
			if (app.getDeveloper() != null) {
				developerView.setText(app.getDeveloper().getName());
			} else {
				developerView.setText("");
			}
			// The title string serves as the package name for the installed check. An installed
			// app shows the installed icon instead of a price.
			if (PackageUtils.isPackageInstalled(
					DiscoveryApplication.getAppContext(), app.getTitle())) {
				priceView.setVisibility(View.GONE);
				installedIcon.setVisibility(View.VISIBLE);
			} else {
				priceView.setVisibility(View.VISIBLE);
				installedIcon.setVisibility(View.GONE);
				if (app.isFree()) {
					priceView.setText(DiscoveryApplication.getAppContext()
							.getString(R.string.search_free));
				} else {
					priceView.setText(app.getOriginalPrice());
				}
			}

			// The rating comes from getDescription(). For example, "4.5" sets the bar to 4.5,
			// while text that is not a number leaves rating null and hides the bar.
			Float rating = null;
			try {
				rating = Float.valueOf(app.getDescription());
			} catch (NumberFormatException e) {

			}
			if (rating != null) {
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(rating);
			} else {
				ratingBar.setVisibility(View.GONE);
			}

			mainLayout.setTag(R.string.reporting_custom_tag, app);
			displayOptions.track(app, mainLayout);
		}
	}

	@Override
	public void clearItems() {
		super.clearItems();
		firstLoad = true;
	}

	@Override
	public void onChanged() {
		notifyDataSetChanged();
	}

	public static enum ItemType {
		GAME, SEPARATOR;
	}
}
