/*
 * A base cache of parsed items keyed by string. load fills it from every object-valued entry of a
 * JSON object, and get, getAll and toArray read it back. Subclasses supply parseItem. With
 * useIndex set, the JSON key becomes the item's name and cache key; otherwise the name parseItem
 * set is used.
 */
package com.ironsource.hoolappapis.objects.mapping;

import com.ironsource.hoolappapis.objects.Base;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ObjectMapping<K extends Base>
{
    /**
     * Defaults to a HashMap, which has no key order. AppMapping swaps in a TreeMap.
     */
    protected AbstractMap<String, K> cache = new HashMap<String, K>();

    public final void load(JSONObject data)
    {
        parseInto(data, cache, true);
    }

    public final ArrayList<K> getAll()
    {
        // Returns a new list, so callers can change it without touching the cache.
        ArrayList<K> list = new ArrayList<K>();
        if (!cache.isEmpty()) list.addAll(cache.values());
        return list;
    }

    public final K get(String key)
    {
        return cache.get(key);
    }

    /**
     * Codes are looked up as decimal strings, and unknown codes are dropped. For example, with
     * keys "1" and "3", codes (1,2,3) give two items. Null or no codes return null, not an empty
     * array.
     */
    @SuppressWarnings("unchecked")
    public final K[] toArray(Class<K> type, Integer ... codes)
    {
        K[] array = null;
        if (codes != null && codes.length > 0)
        {
            ArrayList<K> list = new ArrayList<K>();
            for (Integer code : codes)
            {
                Base value = cache.get(String.valueOf(code));
                if (value != null)
                    list.add((K) value);
            }

            array = list.toArray((K[])Array.newInstance(type, list.size()));
        }
        return array;
    }

    protected final void parseInto(JSONObject data, AbstractMap<String, K> target, boolean useIndex)
    {
        Iterator keys = data.keys();
        while (keys.hasNext())
        {
            String key = keys.next().toString();
            try
            {
                Object store = data.get(String.valueOf(key));
                // Values that are not objects, such as strings, numbers or arrays, are ignored.
                if (store instanceof JSONObject)
                {
                    K item = parseItem((JSONObject)store);
                    if (useIndex) item.setName(key);
                    // A later entry with the same name overwrites the earlier one.
                    target.put(item.getName(), item);
                }
            }
            catch (JSONException e)
            {
                // A failing entry is logged and the loop goes on, so one bad record does not stop
                // the rest.
                e.printStackTrace();
            }
        }
    }

    protected abstract K parseItem(JSONObject data) throws JSONException;
}
