package com.elrario.sdk.net;

import android.content.Context;

/**
 * Reads a value the SDK stored.
 */
public final class PreferenceUtils {
    public static String getEntry(Context context, String key) {
        return context.getSharedPreferences(PreferenceStore.FILE, Context.MODE_PRIVATE).getString(key, "");
    }
}
