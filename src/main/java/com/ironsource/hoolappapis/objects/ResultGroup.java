/*
 * Pairs an entity such as a Category or Label with the apps listed under it, turning its id array
 * into AppDetails through the given AppMapping.
 */
package com.ironsource.hoolappapis.objects;

import com.ironsource.hoolappapis.objects.mapping.AppMapping;

public final class ResultGroup<K extends BaseItem> {

    private K entity;

    private Integer[] ids;

    private AppDetails[] items;

    public ResultGroup(K entity, Integer[] ids, AppMapping map) {
        this.entity = entity;
        this.ids = ids;
        // With null ids, items stays null and map is never touched.
        if (this.ids != null) {
            this.items = map.toArray(AppDetails.class, this.ids);
        }
    }

    public final K getEntity() {
        return entity;
    }

    public final AppDetails[] getItems() {
        return items;
    }
}
