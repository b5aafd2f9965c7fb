/*
 * Creates a TokenHeaders bound to its own AuthPreferences over the given context, so its header
 * value reflects the tokens stored when it is read.
 */
package net.obrarix.client.v3;

import android.content.Context;

import net.obrarix.preferences.AuthPreferences;

public final class DefaultHeaders extends TokenHeaders {
    private Context context;

    private DefaultHeaders(Context context) {
        this.context = context;
        tokenStore = new AuthPreferences(this.context);
    }

    public static DefaultHeaders create(Context context) {
        return new DefaultHeaders(context);
    }
}
