package com.ironsource.mobilcore.discovery.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that does no work; it only asks to be kept running and cannot be bound.
 */
public class FastInitService extends Service  {

    /**
     * START_STICKY asks the system to recreate the service after it is killed; no work is done per
     * start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so this service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
