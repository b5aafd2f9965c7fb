/*
 * Runnable that calls SoundDetectActivity.startRecognition on the activity captured at creation,
 * so recognition can start from a posted or delayed task.
 */
package net.obrarix.ui;

final class SoundDetectStartRunnable implements Runnable {
    private final SoundDetectActivity activity;

    private SoundDetectStartRunnable(SoundDetectActivity soundDetectActivity) {
        this.activity = soundDetectActivity;
    }

    public static Runnable create(SoundDetectActivity soundDetectActivity) {
        return new SoundDetectStartRunnable(soundDetectActivity);
    }

    @Override
    public void run() {
        this.activity.startRecognition();
    }
}
