/*
 * Shows the app's sorted categories as list rows holding columnCount categories each. In the
 * constructor loadCategories reads the sorted category list, cuts it with chunk() into ArrayItem
 * rows and stores them in items, so the rows exist before the list asks for views. getView reuses
 * the CategoryRowHolder tagged on a recycled row, or inflates a row layout and builds a new
 * holder. The holder creates one CategoryItemView per column and then binds each to a category,
 * unbinding the views a short last row leaves empty.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ironsource.hoolappapis.config.AppConfig;
import com.ironsource.hoolappapis.datamanager.DataManager;
import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.adapters.objects.ArrayItem;
import com.ironsource.mobilcore.discovery.config.RemoteConfig;
import com.ironsource.mobilcore.discovery.flavour.FlavourConfig;
import com.ironsource.mobilcore.discovery.ui.views.CategoryItemView;
import com.ironsource.mobilcore.discovery.utils.DisplayHelper;

import java.util.ArrayList;

/**
 * adapter showing the categories in rows of columnCount items
 */
public class CategoriesAdapter extends ChunkedAdapter<Category> {

    public enum RowType {CATEGORIES_ROW}

    /** set the number of columns for this adapter */
    private int columnCount;

    /** width of the screen */
    private int screenWidth;

    private double spacingRatio;
    /**
     * Half of the spacing between category items, in pixels; used as both the start and end margin
     * in the width formula.
     */
    private int itemSpacing;

    public CategoriesAdapter(Activity activity) {
        super(activity);

        screenWidth = DisplayHelper.getScreenWidth(activity);
        columnCount = activity.getResources().getInteger(R.integer.categories_colNumber);

        // Passed unchanged to each CategoryItemView.bind along with the computed width.
        spacingRatio = RemoteConfig.getInstance().getCategoryBannerImageRatio();
        itemSpacing = activity.getResources().getDimensionPixelSize(
                R.dimen.category_itemSpacingHalf);

        loadCategories(columnCount);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AdapterItem item = items.get(position);

        // A recycled row already carries its holder in its tag, so views are looked up only once
        // per row.
        AdapterViewHolder holder = convertView == null ?
                null :
                (AdapterViewHolder)convertView.getTag();

        if (holder == null) {
            // RowType has a single value and chunk() tags every row with it, so each new row takes
            // this branch.
            if (item.getViewType() == RowType.CATEGORIES_ROW.ordinal()) {
                convertView = inflater.inflate(R.layout.list_item_categories_row, parent,
                        false);
                holder = new CategoryRowHolder();
            }

            holder.bindView(convertView);
            convertView.setTag(holder);
        }

        holder.bindItem(item);

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every view type the items report; with one RowType this returns 1.
        return RowType.values().length;
    }

    private void loadCategories(int columnCount) {

        AppConfig appConfig = DataManager.getInstance().getAppData();
        FlavourConfig.Settings.current.validate();

        ArrayList<Category> sortedCategories = appConfig.getSortedCats();

        Category[] categories = sortedCategories
                .toArray(new Category[sortedCategories.size()]);

        // Example: 7 categories with columnCount 3 give rows of 3, 3 and 1 categories.
        ArrayList<ArrayItem<Category>> categoriesRows = chunk(categories, columnCount,
                RowType.CATEGORIES_ROW.ordinal());

        // Items are added without notifyDataSetChanged, which is enough only because this runs
        // inside the constructor.
        items.addAll(categoriesRows);

    }

    /**
     * Change notifications from the games listener are ignored; the rows stay as loaded in the
     * constructor.
     */
    @Override
    public void onChanged() {

    }

    private class CategoryRowHolder extends AdapterViewHolder {

        private ArrayList<CategoryItemView> rowViews;

        @Override
        public void bindView(View convertView) {
            rowViews = new ArrayList<CategoryItemView>();
            for (int i = 0; i < columnCount; ++i) {
                // Once clearAll has cleared the activity reference, no views are created, so
                // rowViews can hold fewer than columnCount views.
                Activity activity = CategoriesAdapter.this.activityRef.get();
                if (activity == null) {
                    continue;
                }

                // create new view and set the weight of each one to same value
                CategoryItemView v = new CategoryItemView(activity);
                v.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT, 1));

                ((LinearLayout)convertView).addView(v);
                rowViews.add(v);
            }
        }

        @Override
        public void bindItem(AdapterItem adapterItem) {
            Category[] categories = ((ArrayItem<Category>)adapterItem).getItems();

            CategoryItemView singleCatView;
            // Loops over the views that exist rather than over columnCount, so a row with missing
            // views is still bound without an index error.
            for (int i = 0; i < rowViews.size(); ++i) {
                singleCatView = rowViews.get(i);
                // Views past the end of a short last row are unbound; in the 7-category example
                // the third row unbinds views 1 and 2.
                if (i >= categories.length) {
                    singleCatView.unbind();
                } else {
                    Category cat = categories[i];
                    // width = screenWidth / columns - (columns + 1) * spacing
                    int marginStart = itemSpacing;
                    int marginEnd = itemSpacing;
                    // Example: screenWidth 1080, columnCount 3 and itemSpacing 8 give 360 - (8 +
                    // 24) = 328 pixels.
                    int width = screenWidth /
                            columnCount -
                            (marginStart + marginEnd * columnCount);

                    singleCatView.bind(cat, cachedImageLoader, width, spacingRatio);
                }
            }
        }
    }
}
