/*
 * Builds Label objects from title and link strings, keyed by entry key. The inherited parseGroups
 * then uses each label as a group heading.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Label;

import org.json.JSONException;
import org.json.JSONObject;

public final class TitledLinkGroupMapping extends GroupedMapping<Label>
{
    public static TitledLinkGroupMapping create(JSONObject data)
    {
        TitledLinkGroupMapping map = new TitledLinkGroupMapping();
        map.load(data);
        return map;
    }

    private TitledLinkGroupMapping() { }

    @Override
    protected final Label parseItem(JSONObject data) throws JSONException
    {
        Label label = new Label();
        label.setText(data.getString("title"));
        label.setValue(data.getString("link"));
        // type_id is required and becomes the label's id. Without it, parseInto skips the record.
        parseTypeId(label, data);
        return label;
    }
}
