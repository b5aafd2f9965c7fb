package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.BaseItem;
import com.ironsource.hoolappapis.objects.ResultGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for mappings whose items carry a numeric type id and can be grouped with apps.
 */
public abstract class GroupedMapping<K extends BaseItem> extends ObjectMapping<K>
{
    protected static void parseTypeId(BaseItem item, JSONObject data) throws JSONException
    {
        // getInt throws if "type_id" is missing, so the item is skipped by parseInto.
        int typeId = data.getInt("type_id");
        item.setId(typeId);
    }

    /**
     * Builds one ResultGroup per key of data, loading its apps into mapAssist,
     * and orders the groups by the key's position in keywords.
     */
    public final ArrayList<ResultGroup<K>> parseGroups(String[] keywords, JSONObject data, AppMapping mapAssist) throws JSONException
    {
        // Expected shape: group key → app sets → numeric index → app object with an "id".
        List<String> keywordsList = Arrays.asList(keywords);
        Map<Integer, ResultGroup<K>> buckets = new TreeMap<Integer, ResultGroup<K>>();
        Map<Integer, Integer> appCatToStoreId = new TreeMap<Integer, Integer>();
        int unmatched = 0;

        //For each group key
        Iterator keys = data.keys();
        while (keys.hasNext())
        {
            String key = keys.next().toString();
            // Cleared per group so each group gets only its own ids.
            appCatToStoreId.clear();

            JSONObject catItems = data.getJSONObject(key);

            //For each set of apps
            Iterator catKeys = catItems.keys();
            while (catKeys.hasNext())
            {
                JSONObject apps = (JSONObject) catItems.get(catKeys.next().toString());
                // Apps are cached in mapAssist before their ids are recorded, so each bucket can
                // resolve them later.
                mapAssist.loadApps(apps, false);
                
                //For each index
                Iterator appsKeys = apps.keys();
                while (appsKeys.hasNext())
                {
                    String index = appsKeys.next().toString();
                    JSONObject typeData = apps.getJSONObject(index);
                    String typeId = typeData.getString("id");
                    // Keyed by the parsed index, so ids come out in index order: indexes
                    // "2","0","1" give ids ordered 0,1,2. A repeated index keeps the last id; a
                    // non-numeric one throws NumberFormatException.
                    appCatToStoreId.put(Integer.parseInt(index), Integer.valueOf(typeId));
                }
            }

            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.addAll(appCatToStoreId.values());
            Integer[] arrayIds = new Integer[ids.size()];
            ids.toArray(arrayIds);
            K catObj = this.get(key);
            ResultGroup<K> bucket = new ResultGroup<K>(catObj, arrayIds, mapAssist);
            // Buckets sort by position in keywords. Keys absent from keywords each get their own
            // slot ahead of all keyword positions, in the order they are met.
            int position = keywordsList.indexOf(key);
            if (position < 0)
                position = Integer.MIN_VALUE + unmatched++;
            buckets.put(position, bucket);
        }

        ArrayList<ResultGroup<K>> results = new ArrayList<ResultGroup<K>>();
        results.addAll(buckets.values());
        return results;
    }
}
