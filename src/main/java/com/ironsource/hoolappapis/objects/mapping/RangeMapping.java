/*
 * Maps each JSON entry to a Media object keyed by the entry key. range_start is stored as its url
 * and range_end as its mimeType. create returns null for null data.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Media;

import org.json.JSONException;
import org.json.JSONObject;

public final class RangeMapping extends ObjectMapping<Media>
{
    public static RangeMapping create(JSONObject data)
    {
        RangeMapping mapping = null;
        if (data != null)
        {
            mapping = new RangeMapping();
            mapping.load(data);
        }
        return mapping;
    }

    private RangeMapping() { }

    @Override
    protected final Media parseItem(JSONObject data) throws JSONException
    {
        Media installs = new Media();
        // Both bounds are required, and a missing one makes parseInto skip the entry.
        installs.setUrl(data.getString("range_start"));
        installs.setMimeType(data.getString("range_end"));
        return installs;
    }
}
