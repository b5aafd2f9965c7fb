/*
 * Holds a list of app details beside a list of names, keeping the given list references and
 * returning them as they are.
 */
package com.ironsource.hoolappapis.model;

import com.ironsource.hoolappapis.objects.AppDetails;

import java.util.List;

public final class ItemLists {

    private List<AppDetails> items;
    private List<String> names;

    public ItemLists(List<AppDetails> items, List<String> names) {
        this.items = items;
        this.names = names;
    }

    public final List<AppDetails> getItems() {
        return items;
    }

    public final List<String> getNames() {
        return names;
    }
}
