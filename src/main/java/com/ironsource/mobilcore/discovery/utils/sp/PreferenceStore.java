package com.ironsource.mobilcore.discovery.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Thin wrapper over one private SharedPreferences file; every write is applied asynchronously, so
 * a read right after a put in another process may not see it.
 */
public class PreferenceStore {

    private SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * get a preference by key
     * @param key The name of the preference to retrieve.
     * @param defaultValue Value to return if this preference does not exist.
     *
     * @return Returns the preference value if it exists, or defValue. Throws ClassCastException if there is a preference with this name that is not a Long.
     *
     * @throws ClassCastException
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * insert a preference value
     * @param key The name of the preference to modify.
     * @param value The new value for the preference.
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A null list is stored as an empty string, not removed. Elements are joined with commas and
     * nothing is escaped, so an element containing a comma comes back split into two.
     */
    public void putStringList(String key, List<String> value) {
        if (value == null)
            value = new ArrayList<String>();
        String stored = TextUtils.join(",", value);
        putString(key, stored);
    }

    /**
     * Returns defaultValue only when the key is absent. A stored empty string yields an empty
     * list, so ["a,b"] written here reads back as ["a", "b"].
     */
    public List<String> getStringList(String key, List<String> defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored != null) {
            String[] split = TextUtils.split(stored, ",");
            defaultValue = new ArrayList<String>(Arrays.asList(split));
        }
        return defaultValue;
    }

    public Map<String,?> getAll() {
        return preferences.getAll();
    }

}
