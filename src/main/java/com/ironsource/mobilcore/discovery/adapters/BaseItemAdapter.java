package com.ironsource.mobilcore.discovery.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.ironsource.mobilcore.R;
import com.ironsource.mobilcore.discovery.utils.DisplayHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * keeps some common part of all adapters on this app
 */
public abstract class BaseItemAdapter extends BaseAdapter {

    /** items list contains all dynamic data represented by views in multiple cells in the
     * adapter view */
    protected ArrayList<AdapterItem> items;

    /** weak reference to the current activity */
    protected WeakReference<Activity> activityRef;

    /** common inflater */
    protected LayoutInflater inflater;

    /**
     * This loader is built with the extra option passed to displayer(...), while imageLoader below is
     * built without it. Both use the same placeholder.
     */
    protected DisplayImageOptions cachedImageLoader;

    protected DisplayImageOptions imageLoader;

    protected ArrayList<Integer> shownItemHashes;

    public BaseItemAdapter(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        // The inflater is taken once, so only the activity itself is held weakly. The inflater
        // keeps its own context for the adapter's lifetime.
        inflater = (LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<AdapterItem>();
        cachedImageLoader = DisplayHelper.buildDisplayOptions(getPlaceholderResId())
                .displayer(new SimpleBitmapDisplayer()).build();
        imageLoader = DisplayHelper.buildDisplayOptions(getPlaceholderResId()).build();
        shownItemHashes = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids can't tell items apart. Stable ids must not be enabled.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item itself, so each subclass's getViewTypeCount must exceed
        // every viewType it stores.
        return ((AdapterItem)getItem(position)).getViewType();
    }

    /**
     * clears the activity reference and calls clearItems()
     */
    public void clearAll() {
        activityRef.clear();
        clearItems();
    }

    /**
     * clear all local lists of items and notify that we have done it
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * return id to set the default image placeholder in case the image do not exist
     */
    protected Integer getPlaceholderResId() {
        return R.drawable.place_holder_app;
    }
}
