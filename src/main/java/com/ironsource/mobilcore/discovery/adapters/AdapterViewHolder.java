package com.ironsource.mobilcore.discovery.adapters;

import android.view.View;

/**
 * this class represents basic view holder that is being build and bind to existing list item
 */
public abstract class AdapterViewHolder {

    /**
     * assign views as members of view holder, must be call before bind item, use ids
     * according to list_item xml layout id
     *
     * @param view view that should be bind
     */
    public abstract void bindView(View view);

    /**
     * assign relevant values/drawables to views
     *
     * @param item relevant adapter item, typical for specific type
     */
    public abstract void bindItem(AdapterItem item);
}
