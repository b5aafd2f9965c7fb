/*
 * Builds a SyncHeader with its context and preferences set from the given context. SyncHeader.bind
 * reads both fields, so instances are made through create.
 */
package net.obrarix.view.listing;

import android.content.Context;

import net.obrarix.preferences.AppPreferences;

public final class DefaultSyncHeader extends SyncHeader {

    public static DefaultSyncHeader create(Context context) {
        return new DefaultSyncHeader(context);
    }

    private Context rootContext;

    private DefaultSyncHeader(Context context) {
        rootContext = context;
        // The fields are set before create returns, so bind can be called straight away.
        injectFields(rootContext);
    }

    private void injectFields(Context context) {
        this.prefs = new AppPreferences(context);
        this.context = context;
    }

}
