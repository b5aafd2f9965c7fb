/*
 * Stores license check data in the private file "LicensePreferences": the signature, the signed
 * data as strings that default to empty, and a check time that defaults to 0. Its Editor writes
 * the signature and the signed data together through the EditorHelper's apply. licenseCheckTime
 * has no Editor entry, so it is set through its own field.
 */
package net.obrarix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LicensePreferences extends SharedPreferencesHelper {

    public LicensePreferences(Context context) {
        super(context.getSharedPreferences("LicensePreferences", 0));
    }

    public final Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public final StringPrefField getSignature() {
        return stringField("signature", "");
    }

    public final StringPrefField getSignedData() {
        return stringField("signedData", "");
    }

    public final LongPrefField getLicenseCheckTime() {
        return longField("licenseCheckTime", 0L);
    }

    /**
     * The constructor is package-private, so callers outside this package must get an Editor
     * through edit(). Its keys match getSignature and getSignedData.
     */
    public static final class Editor extends EditorHelper<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        public final StringPrefEditorField<Editor> signature() {
            return stringField("signature");
        }

        public final StringPrefEditorField<Editor> signedData() {
            return stringField("signedData");
        }
    }
}
