/*
 * Maps each JSON entry to a Caption from its title, keyed by the entry key.
 * GroupDescriptionMapping finds captions by group_id string this way. create returns null for null
 * data.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Caption;

import org.json.JSONException;
import org.json.JSONObject;

public final class TitleMapping extends ObjectMapping<Caption>
{
    public static TitleMapping create(JSONObject data)
    {
        TitleMapping map = null;
        if (data != null)
        {
            map = new TitleMapping();
            map.load(data);
        }
        return map;
    }

    private TitleMapping() { }

    @Override
    protected final Caption parseItem(JSONObject data) throws JSONException
    {
        Caption caption = new Caption();
        caption.setText(data.getString("title"));
        return caption;
    }
}
