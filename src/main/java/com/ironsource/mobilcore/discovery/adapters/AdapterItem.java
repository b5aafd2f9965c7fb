package com.ironsource.mobilcore.discovery.adapters;

/**
 * this class represents basic one row in listAdapter
 */
public abstract class AdapterItem {

    /**
     * int representing type of item in the list
     */
    private int viewType;

    /**
     * The viewType is used directly as the adapter's getItemViewType, so it has to be below the
     * adapter's getViewTypeCount.
     */
    public AdapterItem(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }
}
