package com.ironsource.mobilcore.discovery.listeners;

/**
 * Told by the hosting activity when it stops and when it is restarted.
 */
public interface ActivityListener {
    void onDataChanged();

    void onActivityRestarted();
}
