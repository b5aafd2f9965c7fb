package net.obrarix.view;

import android.app.Activity;
import android.content.Context;

import net.obrarix.preferences.ExpPreferences;

/**
 * The bean as AndroidAnnotations generates it: a new instance for each page, bound to it.
 */
public final class ShareHelper_ extends ShareHelper {

    private ShareHelper_(Context context) {
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        prefs = new ExpPreferences(context);
    }

    public static ShareHelper_ getInstance_(Context context) {
        return new ShareHelper_(context);
    }
}
