/*
 * Static wrapper over one private SharedPreferences file of strings. init must run before save or
 * load, since prefs stays null until then.
 */
package com.ironsource.hoolappapis.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {

    private static SharedPreferences prefs;

    public static void init(Context context)
    {
        prefs = context.getSharedPreferences("hoolapp", Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply writes asynchronously, so save returns before the value reaches disk.
        editor.apply();
    }

    public static String load(String key) {
        // Returns null for a missing key.
        return prefs.getString(key,null);
    }

}
