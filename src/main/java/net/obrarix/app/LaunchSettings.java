package net.obrarix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The settings store of earlier app versions, read once when its values are moved over.
 */
public final class LaunchSettings {

    public final SharedPreferences prefs;

    public LaunchSettings(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getPromoKey() {
        return prefs.getString("promo_key", null);
    }
}
