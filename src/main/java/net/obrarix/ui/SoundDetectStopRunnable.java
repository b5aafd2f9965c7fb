/*
 * Runnable that calls SoundDetectActivity.closeActivity on the captured activity, so the close can
 * be posted or delayed rather than done inline.
 */
package net.obrarix.ui;

final class SoundDetectStopRunnable implements Runnable {
    private final SoundDetectActivity activity;

    private SoundDetectStopRunnable(SoundDetectActivity soundDetectActivity) {
        this.activity = soundDetectActivity;
    }

    public static Runnable create(SoundDetectActivity soundDetectActivity) {
        return new SoundDetectStopRunnable(soundDetectActivity);
    }

    @Override
    public void run() {
        this.activity.closeActivity();
    }
}
