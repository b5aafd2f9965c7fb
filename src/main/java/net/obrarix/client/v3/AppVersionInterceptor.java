package net.obrarix.client.v3;

import android.content.Context;

public final class AppVersionInterceptor extends VersionInterceptor
{

    private static AppVersionInterceptor instance;
    private Context context;

    /**
     * Private so instances come only from getInstance.
     */
    private AppVersionInterceptor(Context context)
    {
        this.context = context;
    }

    /**
     * Lazily created singleton; this check is not synchronized, so concurrent first calls may each
     * build an instance.
     */
    public static AppVersionInterceptor getInstance(Context context)
    {
        if(instance == null)
        {
            org.androidannotations.api.d.c previous = org.androidannotations.api.d.c.a((org.androidannotations.api.d.c) null);
            // The application context is held instead of the given one so the long-lived singleton
            // does not keep an activity alive.
            instance = new AppVersionInterceptor(context.getApplicationContext());
            // Restores the previous value saved above, so the change is limited to the
            // construction.
            org.androidannotations.api.d.c.a(previous);
        }
        return instance;
    }
}
