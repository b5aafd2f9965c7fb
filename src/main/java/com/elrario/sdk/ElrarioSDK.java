package com.elrario.sdk;

import android.content.Context;

import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.session.ConnectionThread;

/**
 * The SDK's entry point: the app sets it up, gives it the callback that hears the results, and
 * asks for a matching session, which runs on its own thread.
 */
public final class ElrarioSDK {
    private static final ElrarioSDK INSTANCE = new ElrarioSDK();

    private Context context;
    private String appKey;
    private ConnectionThread session;

    public static ElrarioSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The app key, or null to read it from the app's manifest; the device is described when a
     * session starts.
     */
    public synchronized void setup(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
    }

    public void setCallback(Context context, DiscoveryCallback callback) {
        SessionBroadcaster.INSTANCE.setCallback(callback);
    }

    public synchronized void forceMatching() {
        cancelMatching();
        session = new ConnectionThread(context, appKey, SessionType.FORCED);
        session.start();
    }

    public synchronized void cancelMatching() {
        if (session != null) {
            session.cancelSession();
            session = null;
        }
    }
}
