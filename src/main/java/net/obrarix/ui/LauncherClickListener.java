/*
 * Click handler that calls LauncherActivity.onRetry for the activity captured at creation; the
 * clicked view is ignored.
 */
package net.obrarix.ui;

import android.view.View;

final class LauncherClickListener implements View.OnClickListener {
    private final LauncherActivity activity;

    private LauncherClickListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    public static View.OnClickListener create(LauncherActivity launcherActivity) {
        return new LauncherClickListener(launcherActivity);
    }

    @Override
    public void onClick(View view) {
        this.activity.onRetry();
    }
}
