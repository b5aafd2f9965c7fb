/*
 * Parses grouped category or chart results from response JSON. It turns integer indexes into
 * decimal strings and passes them as descriptions to the config's cats or charts mapping.
 */
package com.ironsource.hoolappapis.config;

import com.ironsource.hoolappapis.objects.Category;
import com.ironsource.hoolappapis.objects.Label;
import com.ironsource.hoolappapis.objects.ResultGroup;
import com.ironsource.hoolappapis.objects.mapping.AppMapping;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigLoader {

    /**
     * Requires appConfig.cats to be non-null, since it is dereferenced directly.
     */
    public static ArrayList<ResultGroup<Category>> loadCats(Integer[] indexes, JSONObject json, AppMapping mapping, AppConfig appConfig) throws JSONException {
        String[] descriptions = toStrings(indexes);
        return appConfig.cats.parseGroups(descriptions, json, mapping);
    }

    public static ArrayList<ResultGroup<Label>> loadCharts(Integer[] indexes, JSONObject json, AppMapping mapping, AppConfig appConfig) throws JSONException {
        String[] descriptions = toStrings(indexes);
        return appConfig.charts.parseGroups(descriptions, json, mapping);
    }

    /**
     * Example: [3, 12] gives ["3", "12"]; a null element becomes "null" through
     * String.valueOf(Object).
     */
    private static String[] toStrings(Integer[] indexes) {
        String[] descriptions = new String[indexes.length];
        for (int i = 0; i < descriptions.length; i++) {
            descriptions[i] = String.valueOf(indexes[i]);
        }
        return descriptions;
    }
}
