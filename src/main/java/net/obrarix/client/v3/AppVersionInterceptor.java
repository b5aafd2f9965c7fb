/*
 * Provides one shared VersionInterceptor for the whole process, so every client that registers it
 * reuses the same object.
 */
package net.obrarix.client.v3;

import android.content.Context;

public final class AppVersionInterceptor extends VersionInterceptor
{

    private static AppVersionInterceptor instance;
    private Context context;

    private AppVersionInterceptor(Context context)
    {
        this.context = context;
    }

    /**
     * Creates the instance only on the first call. Later calls ignore their context argument and
     * return that first instance, which keeps the application context rather than the caller's.
     */
    public static AppVersionInterceptor getInstance(Context context)
    {
        if(instance == null)
        {
            // Replaces the global view-change notifier with null while the object is built, then
            // restores the saved notifier, so the global value is the same after the call as
            // before it.
            org.androidannotations.api.view.OnViewChangedNotifier previous = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier((org.androidannotations.api.view.OnViewChangedNotifier) null);
            instance = new AppVersionInterceptor(context.getApplicationContext());
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previous);
        }
        return instance;
    }
}
