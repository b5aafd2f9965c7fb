/*
 * Receives a value from AudikoApp and passes it to LauncherActivity.showTosIfRequired.
 */
package net.obrarix.ui;

import net.obrarix.app.AudikoApp;

final class LauncherConfigListener implements AudikoApp.AppValueListener {
    private final LauncherActivity activity;

    private LauncherConfigListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public static AudikoApp.AppValueListener create(LauncherActivity launcherActivity) {
        return new LauncherConfigListener(launcherActivity);
    }

    @Override
    public void onValue(Object value) {
        activity.showTosIfRequired((Boolean) value);
    }
}
