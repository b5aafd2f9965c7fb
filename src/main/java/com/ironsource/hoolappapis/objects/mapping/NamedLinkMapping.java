/*
 * A shared parser for records with required name and link strings, each turned into an Attribute
 * key/value pair. Subclasses add only a factory.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Attribute;
import com.ironsource.hoolappapis.objects.Base;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NamedLinkMapping<K extends Base> extends ObjectMapping
{
    @Override
    protected final Base parseItem(JSONObject data) throws JSONException
    {
        // A missing name or link throws, and parseInto then skips that record.
        Attribute attribute = new Attribute();
        attribute.setKey(data.getString("name"));
        attribute.setValue(data.getString("link"));

        return attribute;
    }
}
