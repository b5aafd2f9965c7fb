package net.obrarix.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Keeps auth state in its own preferences file. Only the four token keys have typed editor
 * setters; other keys can be read here but must be written another way.
 */
public final class AuthPreferences extends SharedPreferencesHelper {

    public AuthPreferences(Context context) {
        super(context.getSharedPreferences("AuthPreferences", 0));
    }

    /**
     * Returns a fresh editor on every call. Changes only reach the file when that editor is
     * applied.
     */
    public final Editor edit() {
        return new Editor(getSharedPreferences());
    }

    public final StringPrefField userName() {
        // Every key defaults to the empty string, so an absent token reads as "".
        return stringField("userName", "");
    }

    public final StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public final StringPrefField refreshToken() {
        return stringField("refreshToken", "");
    }

    public final StringPrefField userId() {
        return stringField("userId", "");
    }

    public final StringPrefField tokenType() {
        return stringField("tokenType", "");
    }

    public final StringPrefField anonymousId() {
        return stringField("anonymousId", "");
    }

    public final StringPrefField gcmToken() {
        return stringField("gcmToken", "");
    }

    public final StringPrefField googleMusicToken() {
        return stringField("googleMusicToken", "");
    }

    public final StringPrefField googleMusicAccount() {
        return stringField("googleMusicAccount", "");
    }

    public final StringPrefField googleMusicDeviceId() {
        return stringField("googleMusicDeviceId", "");
    }

    public final StringPrefField googleAccount() {
        return stringField("googleAccount", "");
    }

    public final StringPrefField googleToken() {
        return stringField("googleToken", "");
    }

    public final StringPrefField facebookToken() {
        return stringField("facebookToken", "");
    }

    public final StringPrefField oldToken() {
        return stringField("oldToken", "");
    }

    public final StringPrefField oldEmail() {
        return stringField("oldEmail", "");
    }

    /**
     * Editor key strings must match the reader keys exactly, or writes land under a different key.
     */
    public static final class Editor extends EditorHelper<Editor> {

        Editor(SharedPreferences preferences) {
            super(preferences);
        }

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
