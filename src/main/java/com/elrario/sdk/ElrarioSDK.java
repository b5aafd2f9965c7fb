package com.elrario.sdk;

import android.content.Context;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.model.GlobalState;
import com.elrario.sdk.session.ConnectionThread;

/**
 * The SDK's entry point: the app sets it up, gives it the callback that hears the results, and
 * asks for a matching session, which runs on its own thread.
 */
public final class ElrarioSDK {
    private static final ElrarioSDK INSTANCE = new ElrarioSDK();

    private ConnectionThread session;

    public static ElrarioSDK getInstance() {
        return INSTANCE;
    }

    /**
     * The app key, or null to read it from the app's manifest.
     */
    public synchronized void setup(Context context, String appKey) {
        GlobalState.INSTANCE.init(appKey != null ? appKey : SdkUtils.getMetaDataValue(context), context);
    }

    public void setCallback(Context context, DiscoveryCallback callback) {
        SessionBroadcaster.INSTANCE.setCallback(callback);
    }

    public synchronized void forceMatching() {
        cancelMatching();
        session = new ConnectionThread(SessionType.FORCED,
                new CampaignEntry(GlobalState.INSTANCE.getDeviceInfo().appId));
        session.start();
    }

    public synchronized void cancelMatching() {
        if (session != null) {
            session.cancelSession();
            session = null;
        }
    }
}
