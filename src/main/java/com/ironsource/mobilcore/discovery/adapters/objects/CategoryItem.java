/*
 * Turns a category into a list row that opens that category's app feed, keeping the numeric
 * category id for the Intent and for reporting.
 */
package com.ironsource.mobilcore.discovery.adapters.objects;

import android.content.Intent;

import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.mobilcore.discovery.DiscoveryApplication;
import com.ironsource.mobilcore.discovery.feed.FeedType;
import com.ironsource.mobilcore.discovery.ui.activities.CategoriesInfiniteAppsActivity;

/**
 * Category row; the category id is parsed from getName() and the visible title is taken from
 * getCategoryName().
 */
public class CategoryItem extends AppListItem<Category> {

	/**
	 * The id is parsed with Integer.valueOf, so a name that is not a decimal integer makes either
	 * constructor throw NumberFormatException. For example, the name "12" gives 12.
	 */
	private int categoryId;

	public CategoryItem(ResultGroup<Category> rGroup, int viewType) {
		super(rGroup.getEntity().getCategoryName(), rGroup, viewType);
		categoryId = Integer.valueOf(rGroup.getEntity().getName());
	}

	/**
	 * This constructor builds the row without a ResultGroup, so isAppMissing() returns true for
	 * it.
	 */
	public CategoryItem(Category category, int viewType) {
		super(category.getCategoryName(), null, viewType);
		categoryId = Integer.valueOf(category.getName());
	}

	@Override
	public Intent createIntent() {
		Intent i = new Intent(DiscoveryApplication.getAppContext(),
				CategoriesInfiniteAppsActivity.class);
		i.putExtra("com.ironsource.mobilcore.discovery.EXTRA_ACTIONBAR_TITLE", getTitle());
		// The activity gets a one-element id array, for example {12}, under the same extra key
		// that ChartItem fills with several ids.
		i.putExtra("com.ironsource.mobilcore.discovery.EXTRA_APP_HOLDER_IDS", new int[] { categoryId });

		return i;
	}

	@Override
    public String getClickEventName() {
        return "Category Click";
    }

	@Override
	public FeedType getFeedType() {
		return FeedType.CATEGORY_APPS;
	}

	@Override
	public String getSubtypeId() {
		return String.valueOf(categoryId);
	}

	@Override
	public String getTypeName() {
		return "Category";
	}
}
