/*
 * Opens the private shared-preferences file "AcrCloudPreferences"; no typed keys are declared
 * here.
 */
package net.obrarix.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AcrCloudPreferences extends SharedPreferencesHelper {

    public AcrCloudPreferences(Context context) {
        super(context.getSharedPreferences("AcrCloudPreferences", 0));
    }
}
