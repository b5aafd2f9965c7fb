/*
 * Maps each JSON entry to a Detail, with the title as its title and the icon string as its body,
 * keyed by the entry key. create returns null for null data.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Detail;

import org.json.JSONException;
import org.json.JSONObject;

public final class TitledIconMapping extends ObjectMapping<Detail>
{
    public static TitledIconMapping create(JSONObject data)
    {
        TitledIconMapping map = null;
        if (data != null)
        {
            map = new TitledIconMapping();
            map.load(data);
        }
        return map;
    }

    private TitledIconMapping() { }

    @Override
    protected final Detail parseItem(JSONObject data) throws JSONException
    {
        Detail detail = new Detail();
        detail.setTitle(data.getString("title"));
        // Both keys are required, and a missing one makes parseInto skip the entry.
        detail.setBody(data.getString("icon"));
        return detail;
    }
}
