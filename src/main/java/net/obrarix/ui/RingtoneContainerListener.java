/*
 * Relays the container from AudikoApp to RingtoneActivity.onContainerLoaded, together with the
 * activity and a string fixed at creation.
 */
package net.obrarix.ui;

import com.google.android.gms.tagmanager.Container;

import net.obrarix.app.AudikoApp;

final class RingtoneContainerListener implements AudikoApp.AppContainerListener {
    private final RingtoneActivity activity;
    private final String shareMessage;

    private RingtoneContainerListener(RingtoneActivity ringtoneActivity, String shareMessage) {
        this.activity = ringtoneActivity;
        this.shareMessage = shareMessage;
    }

    public static AudikoApp.AppContainerListener create(RingtoneActivity ringtoneActivity, String shareMessage) {
        return new RingtoneContainerListener(ringtoneActivity, shareMessage);
    }

    @Override
    public void onContainerReady(Container container) {
        RingtoneActivity.onContainerLoaded(this.activity, this.shareMessage, container);
    }
}
