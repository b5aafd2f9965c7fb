/*
 * Holds one process-wide PreferenceStore named com.ironsource.mobilcore.discovery.PREF.
 * getPreferences returns null until init runs, and each init replaces the store.
 */
package com.ironsource.mobilcore.discovery.utils;

import android.content.Context;

import com.ironsource.mobilcore.discovery.utils.sp.PreferenceStore;

public class PreferencesHolder {

    private static PreferenceStore sPreferences;

    public static void init(Context c) {
        sPreferences = new PreferenceStore(c, "com.ironsource.mobilcore.discovery.PREF");
    }
    public static PreferenceStore getPreferences() {
        return sPreferences;
    }
}
