package com.elrario.sdk;

import android.content.Context;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.GlobalState;
import com.elrario.sdk.session.ConnectionThread;

/**
 * The SDK's entry point: the app sets it up, gives it the callback that hears the results, and
 * asks for a matching session, which runs on its own thread.
 */
public final class ElrarioSDK {
    private static final ElrarioSDK INSTANCE = new ElrarioSDK();

    private Thread setupThread;
    private ConnectionThread session;

    public static ElrarioSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Describes the device for the app, once, on a thread of its own: the app calls this from
     * its main thread. The app key is read from the app's manifest when it is null.
     */
    public synchronized void setup(final Context context, final String appKey) {
        if (setupThread != null) {
            return;
        }
        final Context app = context.getApplicationContext();
        setupThread = new Thread() {
            @Override
            public void run() {
                try {
                    GlobalState.INSTANCE.init(appKey != null ? appKey : SdkUtils.getMetaDataValue(app), app);
                } catch (Throwable e) {
                    // a hidden string that is not there stops the description
                    Logger.error("", String.valueOf(e));
                }
            }
        };
        setupThread.start();
    }

    public void setCallback(Context context, DiscoveryCallback callback) {
        SessionBroadcaster.INSTANCE.setCallback(callback);
    }

    public synchronized void forceMatching() {
        ConnectionThread next = new ConnectionThread(SessionType.FORCED);
        cancelMatching();
        session = next;
        session.start();
    }

    public synchronized void cancelMatching() {
        if (session != null) {
            session.cancelSession();
            session = null;
        }
    }
}
