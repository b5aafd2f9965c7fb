/*
 * Typed access to the app-wide settings kept in the private preferences file "AppPreferences".
 * Each getter returns a field bound to one key with a default value. The field reads the file when
 * get is called, so the default only applies while the key was never stored.
 */
package net.obrarix.preferences;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AppPreferences extends SharedPreferencesHelper {

    public AppPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences("AppPreferences", 0));
    }

    public final BooleanPrefField getRateDialogShowed() {
        return booleanField("rateDialogShowed", false);
    }

    /**
     * Defaults to true, so a fresh install reads as a first launch until something stores false.
     */
    public final BooleanPrefField getAppFirstLaunch() {
        return booleanField("appFirstLaunch", true);
    }

    public final BooleanPrefField getGmusicUpdateProgress() {
        return booleanField("gmusicUpdateProgress", false);
    }

    public final BooleanPrefField getGmusicUpdateCompleted() {
        return booleanField("gmusicUpdateCompleted", false);
    }

    public final BooleanPrefField getLocalLibraryUpdateProgress() {
        return booleanField("localLibraryUpdateProgress", false);
    }

    public final BooleanPrefField getTosAccepted() {
        return booleanField("tosAccepted", false);
    }

    /**
     * Both enable flags default to true, so ads and locking count as on until a value is stored.
     */
    public final BooleanPrefField getEnableAds() {
        return booleanField("enableAds", true);
    }

    public final BooleanPrefField getEnableLocked() {
        return booleanField("enableLocked", true);
    }

    /**
     * Defaults differ here: productAds starts true and productLocked starts false.
     */
    public final BooleanPrefField getProductAds() {
        return booleanField("productAds", true);
    }

    public final BooleanPrefField getProductLocked() {
        return booleanField("productLocked", false);
    }

    public final BooleanPrefField getNewCollections() {
        return booleanField("newCollections", false);
    }

    public final BooleanPrefField getDisplayPopupTip() {
        return booleanField("displayPopupTip", true);
    }

    public final BooleanPrefField getRecognizeTutorial() {
        return booleanField("recognizeTutorial", false);
    }

    public final BooleanPrefField getSoundRecognitionItem() {
        return booleanField("soundRecognitionItem", false);
    }

    /**
     * All four time keys default to 0, which stands for never recorded.
     */
    public final LongPrefField getNewCollectionsCheckTime() {
        return longField("newCollectionsCheckTime", 0L);
    }

    public final LongPrefField getInstallTime() {
        return longField("installTime", 0L);
    }

    public final LongPrefField getRegistrationTime() {
        return longField("registrationTime", 0L);
    }

    public final LongPrefField getParseUpdateTime() {
        return longField("parseUpdateTime", 0L);
    }

    /**
     * Used as the server address whenever no other value has been saved under debugServer.
     */
    public final StringPrefField getDebugServer() {
        return stringField("debugServer", "http://api.ringtoneapp.example");
    }

    public final StringPrefField getTrackFeedServer() {
        // Base URL of the music-library feed that TrackFeedApiClient posts to.
        return stringField("trackFeedServer", "https://mclients.googleapis.com/sj/v1.10");
    }

    /**
     * utmSource, ringId and promoName default to the empty string rather than null, so callers
     * should test for emptiness.
     */
    public final StringPrefField getUtmSource() {
        return stringField("utmSource", "");
    }

    public final StringPrefField getRingId() {
        return stringField("ringId", "");
    }

    public final StringPrefField getPromoName() {
        return stringField("promoName", "");
    }

    public final BooleanPrefField getShowPromoInfo() {
        return booleanField("showPromoInfo", false);
    }

    public final BooleanPrefField getMigrate() {
        return booleanField("migrate", false);
    }

    /**
     * Counter stored as an int that starts at 0; callers must read, increment and put it back
     * themselves.
     */
    public final IntPrefField getSetRingtoneCount() {
        return intField("setRingtoneCount", 0);
    }

    public final BooleanPrefField getTestUpdateDialog() {
        return booleanField("testUpdateDialog", false);
    }

    public final StringPrefField getUserCountry() {
        return stringField("userCountry", "");
    }
}
