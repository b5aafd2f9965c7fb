/*
 * Maps each JSON entry to a Rating whose score is the entry's period string, keyed by the entry
 * key. create returns null for null data.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Rating;

import org.json.JSONException;
import org.json.JSONObject;

public final class PeriodMapping extends ObjectMapping<Rating>
{
    public static PeriodMapping create(JSONObject data)
    {
        PeriodMapping mapping = null;
        if (data != null)
        {
            mapping = new PeriodMapping();
            mapping.load(data);
        }
        return mapping;
    }

    private PeriodMapping() { }

    @Override
    protected final Rating parseItem(JSONObject data) throws JSONException
    {
        Rating periodRating = new Rating();
        // A missing period throws here, and parseInto logs the error and skips that entry.
        periodRating.setScore(data.getString("period"));
        return periodRating;
    }
}
