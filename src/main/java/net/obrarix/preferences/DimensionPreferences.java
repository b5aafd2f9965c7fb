package net.obrarix.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Values read by AnalyticsTracker and sent as custom dimensions on events and screen views.
 */
public final class DimensionPreferences extends SharedPreferencesHelper {

    public DimensionPreferences(Context context) {
        super(context.getSharedPreferences("DimensionPreferences", 0));
    }

    public final StringPrefField userType() {
        // "default" is what is reported until another user type is stored.
        return stringField("userType", "default");
    }

    // b(key) yields a long field, a(key) an int field
    public final LongPrefField purchaseDate() {
        // An unset date becomes the helper's default long, which the tracker formats as a date.
        return b("purchaseDate");
    }

    public final IntPrefField downloadRingtonesCount() {
        return a("downloadRingtonesCount");
    }

    public final BooleanPrefField pirate() {
        return booleanField("pirate", false);
    }
}
