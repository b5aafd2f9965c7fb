/*
 * Builds Category objects keyed by JSON entry key. The inherited parseGroups then pairs each
 * category with its apps.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Category;

import org.json.JSONException;
import org.json.JSONObject;

public final class BannerGroupMapping extends GroupedMapping<Category>
{
    public static BannerGroupMapping create(JSONObject data)
    {
        BannerGroupMapping map = new BannerGroupMapping();
        map.load(data);
        return map;
    }

    private BannerGroupMapping() { }

    @Override
    protected final Category parseItem(JSONObject data) throws JSONException
    {
        Category category = new Category();
        // The name, link and type_id keys are required, and a missing one makes parseInto skip the
        // record. The banner key is optional.
        category.setCategoryName(data.getString("name"));
        category.setLabel(data.getString("link"));
        category.setDescription(data.optString("banner"));
        parseTypeId(category, data);
        return category;
    }
}
