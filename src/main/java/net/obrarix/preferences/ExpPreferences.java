/*
 * Holds experiment flags in the private file "ExpPreferences". Anonymous auth is on by default and
 * not yet done, and unlockUnlimited starts off.
 */
package net.obrarix.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class ExpPreferences extends SharedPreferencesHelper {

    public ExpPreferences(Context context) {
        super(context.getSharedPreferences("ExpPreferences", 0));
    }

    /**
     * Starts true while anonymousAuthDone starts false, so an unset install is marked to run
     * anonymous auth.
     */
    public final BooleanPrefField getAnonymousAuth() {
        return booleanField("anonymousAuth", true);
    }

    public final BooleanPrefField getAnonymousAuthDone() {
        return booleanField("anonymousAuthDone", false);
    }

    public final BooleanPrefField getUnlockUnlimited() {
        return booleanField("unlockUnlimited", false);
    }
}
