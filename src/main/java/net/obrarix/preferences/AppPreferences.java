package net.obrarix.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Typed accessors over the "AppPreferences" file. Each call returns a new field bound to its key;
 * the default applies only while the key is absent.
 */
public final class AppPreferences extends SharedPreferencesHelper {

    public AppPreferences(Context context) {
        super(context.getSharedPreferences("AppPreferences", 0));
    }

    public final BooleanPrefField rateDialogShowed() {
        return booleanField("rateDialogShowed", false);
    }

    public final BooleanPrefField appFirstLaunch() {
        // Defaults to true, so a fresh install reads as a first launch until something stores
        // false.
        return booleanField("appFirstLaunch", true);
    }

    public final BooleanPrefField gmusicUpdateProgress() {
        return booleanField("gmusicUpdateProgress", false);
    }

    public final BooleanPrefField gmusicUpdateCompleted() {
        return booleanField("gmusicUpdateCompleted", false);
    }

    public final BooleanPrefField localLibraryUpdateProgress() {
        return booleanField("localLibraryUpdateProgress", false);
    }

    public final BooleanPrefField tosAccepted() {
        return booleanField("tosAccepted", false);
    }

    public final BooleanPrefField enableAds() {
        // Ads and locking default to enabled until stored otherwise.
        return booleanField("enableAds", true);
    }

    public final BooleanPrefField enableLocked() {
        return booleanField("enableLocked", true);
    }

    public final BooleanPrefField productAds() {
        return booleanField("productAds", true);
    }

    public final BooleanPrefField productLocked() {
        return booleanField("productLocked", false);
    }

    public final BooleanPrefField newCollections() {
        return booleanField("newCollections", false);
    }

    public final BooleanPrefField displayPopupTip() {
        return booleanField("displayPopupTip", true);
    }

    public final BooleanPrefField recognizeTutorial() {
        return booleanField("recognizeTutorial", false);
    }

    public final BooleanPrefField soundRecognitionItem() {
        return booleanField("soundRecognitionItem", false);
    }

    // b(key) yields a long field, a(key) an int field
    public final LongPrefField newCollectionsCheckTime() {
        return b("newCollectionsCheckTime");
    }

    public final LongPrefField installTime() {
        return b("installTime");
    }

    public final LongPrefField registrationTime() {
        return b("registrationTime");
    }

    public final LongPrefField parseUpdateTime() {
        return b("parseUpdateTime");
    }

    public final StringPrefField debugServer() {
        // Default server used while no other value is stored.
        return stringField("debugServer", "http://api.ringtoneapp.example");
    }

    public final StringPrefField utmSource() {
        // The empty-string defaults below stand for "not set"; callers must test for empty, not
        // null.
        return stringField("utmSource", "");
    }

    public final StringPrefField ringId() {
        return stringField("ringId", "");
    }

    public final StringPrefField promoName() {
        return stringField("promoName", "");
    }

    public final BooleanPrefField showPromoInfo() {
        return booleanField("showPromoInfo", false);
    }

    public final BooleanPrefField migrate() {
        return booleanField("migrate", false);
    }

    public final IntPrefField setRingtoneCount() {
        // Int counter read through the helper's default until first written.
        return a("setRingtoneCount");
    }

    public final BooleanPrefField testUpdateDialog() {
        return booleanField("testUpdateDialog", false);
    }

    public final StringPrefField userCountry() {
        return stringField("userCountry", "");
    }
}
