/*
 * Keeps the login and account tokens in the private preferences file "AuthPreferences". Every key
 * is a string that defaults to empty, so empty means not stored. The Editor from edit() can write
 * four of these keys in one chained edit, while the other keys are changed only through their own
 * fields.
 */
package net.obrarix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AuthPreferences extends SharedPreferencesHelper {

    public AuthPreferences(Context context) {
        super(context.getSharedPreferences("AuthPreferences", 0));
    }

    /**
     * Each call wraps the same SharedPreferences in a new Editor. Chained setters stay pending
     * until the EditorHelper's apply writes them together.
     */
    public final Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public final StringPrefField getUserName() {
        return stringField("userName", "");
    }

    public final StringPrefField getAccessToken() {
        return stringField("accessToken", "");
    }

    public final StringPrefField getRefreshToken() {
        return stringField("refreshToken", "");
    }

    public final StringPrefField getUserId() {
        return stringField("userId", "");
    }

    public final StringPrefField getTokenType() {
        return stringField("tokenType", "");
    }

    public final StringPrefField getAnonymousId() {
        return stringField("anonymousId", "");
    }

    public final StringPrefField getGcmToken() {
        return stringField("gcmToken", "");
    }

    public final StringPrefField getGoogleMusicToken() {
        return stringField("googleMusicToken", "");
    }

    public final StringPrefField getGoogleMusicAccount() {
        return stringField("googleMusicAccount", "");
    }

    public final StringPrefField getGoogleMusicDeviceId() {
        return stringField("googleMusicDeviceId", "");
    }

    public final StringPrefField getGoogleAccount() {
        return stringField("googleAccount", "");
    }

    public final StringPrefField getGoogleToken() {
        return stringField("googleToken", "");
    }

    public final StringPrefField getFacebookToken() {
        return stringField("facebookToken", "");
    }

    public final StringPrefField getOldToken() {
        return stringField("oldToken", "");
    }

    public final StringPrefField getOldEmail() {
        return stringField("oldEmail", "");
    }

    /**
     * The constructor is package-private, so callers outside this package must get an Editor
     * through edit().
     */
    public static final class Editor extends EditorHelper<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

        /**
         * Uses the same key names as the matching getters, so a value written here reads back
         * through getAccessToken, getRefreshToken, getUserId and getTokenType.
         */
        public final StringPrefEditorField<Editor> accessToken() {
            return stringField("accessToken");
        }

        public final StringPrefEditorField<Editor> refreshToken() {
            return stringField("refreshToken");
        }

        public final StringPrefEditorField<Editor> userId() {
            return stringField("userId");
        }

        public final StringPrefEditorField<Editor> tokenType() {
            return stringField("tokenType");
        }
    }
}
