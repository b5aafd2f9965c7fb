/*
 * Holds Category-typed named links parsed by NamedLinkMapping. The private constructor makes
 * create the only entry point, and it loads immediately.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Category;

import org.json.JSONObject;

public final class NamedLinkGroupMapping extends NamedLinkMapping<Category>
{
    public static NamedLinkGroupMapping create(JSONObject data)
    {
        NamedLinkGroupMapping map = new NamedLinkGroupMapping();
        map.load(data);
        return map;
    }

    private NamedLinkGroupMapping() { }
}
