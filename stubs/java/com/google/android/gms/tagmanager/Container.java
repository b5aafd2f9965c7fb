// Stand-in for Google Tag Manager's Container (Play services, not served): only the members this
// app calls. It holds the values of the app's default container file; a missing key reads as "",
// false or 0, as in Tag Manager.
package com.google.android.gms.tagmanager;

import org.json.JSONObject;

public class Container {
    private final JSONObject values;

    public Container(JSONObject values) {
        this.values = values;
    }

    public String getString(String key) {
        return values.optString(key, "");
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public long getLong(String key) {
        return values.optLong(key, 0L);
    }
}
