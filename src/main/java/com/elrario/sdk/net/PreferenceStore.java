/*
 * Keeps one boolean, the server-list-loaded flag, in the SDK's private preferences file, which
 * PreferenceUtils also reads through FILE.
 */
package com.elrario.sdk.net;

import android.content.Context;

/**
 * The SDK's stored flag that its server list has been loaded.
 */
public final class PreferenceStore {
    static final String FILE = "com.elrario.sdk";
    private static final String LOADED = "server_list_loaded";

    public static void setTutorialShown(Context context, boolean loaded) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(LOADED, loaded).apply();
    }

    public static boolean isEnabled(Context context) {
        // False until the flag has been written.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(LOADED, false);
    }
}
