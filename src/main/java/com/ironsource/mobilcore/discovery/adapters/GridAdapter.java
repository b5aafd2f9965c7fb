/*
 * Works out a grid size for app cards from the screen width, the adapter height and a minimum card
 * width resource, and keeps the results for subclasses.
 */
package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;

import com.ironsource.hoolappapis.objects.AppDetails;
import com.ironsource.mobilcore.R;

public abstract class GridAdapter extends ChunkedAdapter<AppDetails> {

    protected int rows;
    protected int columns;
    protected int itemHeight;
    protected int itemWidth;

    public GridAdapter(Activity activity, int screenWidth, int adapterHeight,
                       int paddingLeft, int paddingRight, int minCardWidthId) {
        super(activity);

        float minCardWidth = activity.getResources().getDimension(minCardWidthId);
        int adapterWidth = screenWidth - paddingLeft - paddingRight;

        // calculate dimensions
        columns = (int) Math.ceil((double) adapterWidth / minCardWidth);
        itemWidth = adapterWidth / columns;

        // separator = card_spacingHalf twice (above and below)
        int separator = (int) activity.getResources()
                .getDimension(R.dimen.card_spacingHalf) * 2;
        int ratingComponentHeight = (int) activity.getResources()
                .getDimension(R.dimen.appItemComponent_ratingBar);

        int titleComponentHeight = (int) activity.getResources()
                .getDimension(R.dimen.appItemComponent_titleView);

        // item height = separator + rating comp + title comp + itemWidth
        itemHeight = separator + ratingComponentHeight + titleComponentHeight + itemWidth;
        // Rounding up counts a partly visible last row: height 1200 over 310 gives 3.87, so 4
        // rows.
        rows = (int) Math.ceil((double) adapterHeight / (double) itemHeight);
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}
