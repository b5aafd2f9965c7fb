/*
 * Relays the container from AudikoApp to RingtoneActivity.onContainerLoaded, together with the
 * activity and a string fixed at creation.
 */
package net.obrarix.ui;

import com.google.android.gms.tagmanager.Container;

import net.obrarix.app.AudikoApp;

final class RingtoneContainerListener implements AudikoApp.AppContainerListener {
    private final RingtoneActivity activity;
    private final String value;

    private RingtoneContainerListener(RingtoneActivity ringtoneActivity, String str) {
        this.activity = ringtoneActivity;
        this.value = str;
    }

    public static AudikoApp.AppContainerListener create(RingtoneActivity ringtoneActivity, String str) {
        return new RingtoneContainerListener(ringtoneActivity, str);
    }

    @Override
    public void onContainerReady(Container container) {
        RingtoneActivity.onContainerLoaded(this.activity, this.value, container);
    }
}
