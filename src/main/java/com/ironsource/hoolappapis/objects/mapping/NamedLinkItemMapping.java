/*
 * Holds Label-typed named links parsed by NamedLinkMapping. create is the only entry point and
 * loads the data immediately.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Label;

import org.json.JSONObject;

public final class NamedLinkItemMapping extends NamedLinkMapping<Label>
{
    public static NamedLinkItemMapping create(JSONObject data)
    {
        NamedLinkItemMapping map = new NamedLinkItemMapping();
        map.load(data);
        return map;
    }

    private NamedLinkItemMapping() { }
}
