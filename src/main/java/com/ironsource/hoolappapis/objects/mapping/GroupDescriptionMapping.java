/*
 * Parses screenshot records whose caption is found by numeric group_id in a TitleMapping loaded
 * beforehand. create returns null for null data.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Caption;
import com.ironsource.hoolappapis.objects.Screenshot;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupDescriptionMapping extends ObjectMapping<Screenshot>
{
    private TitleMapping titleMapping;

    public static GroupDescriptionMapping create(JSONObject data, TitleMapping titleMapping)
    {
        GroupDescriptionMapping mapping = null;
        if (data != null)
        {
            mapping = new GroupDescriptionMapping();
            // This must be set before load, because load calls parseItem, which reads it.
            mapping.titleMapping = titleMapping;
            mapping.load(data);
        }
        return mapping;
    }

    private GroupDescriptionMapping() { }

    @Override
    protected final Screenshot parseItem(JSONObject data) throws JSONException
    {
        Screenshot screenshot = new Screenshot();
        screenshot.setImageUrl(data.getString("title"));

        int titleIndex = data.getInt("group_id");
        // toArray drops unknown codes, so every group_id must exist in the title cache. Otherwise
        // the array is empty and index 0 throws an out-of-bounds error, which parseInto does not
        // catch.
        Caption caption = titleMapping.toArray(Caption.class, titleIndex)[0];
        screenshot.setCaption(caption);
        screenshot.setThumbUrl(data.getString("description"));
        return screenshot;
    }
}
