/*
 * Holds user attributes in the private file "DimensionPreferences". AnalyticsTracker attaches
 * userType, pirate, purchaseDate and downloadRingtonesCount as custom dimensions 1, 2, 4 and 6 on
 * events and screen views.
 */
package net.obrarix.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class DimensionPreferences extends SharedPreferencesHelper {

    public DimensionPreferences(Context context) {
        super(context.getSharedPreferences("DimensionPreferences", 0));
    }

    public final StringPrefField getUserType() {
        // Defaults to "default", so analytics always sends a non-empty user type.
        return stringField("userType", "default");
    }

    /**
     * AnalyticsTracker formats this as dd-MM-yyyy, so the default 0 shows as the epoch day rather
     * than an empty value.
     */
    public final LongPrefField getPurchaseDate() {
        return longField("purchaseDate", 0L);
    }

    public final IntPrefField getDownloadRingtonesCount() {
        return intField("downloadRingtonesCount", 0);
    }

    public final IntPrefField getUserRingtonesCount() {
        return intField("userRingtonesCount", 0);
    }

    public final BooleanPrefField getPirate() {
        return booleanField("pirate", false);
    }
}
