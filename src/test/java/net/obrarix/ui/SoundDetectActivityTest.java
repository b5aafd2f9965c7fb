/*
 * Robolectric tests that open the sound-detect screen with audio and location permissions granted,
 * tap its record view and check how a listen ends. messagesOfFailedListen pumps the main looper
 * until the latest toast is the can't-recognize message, then returns the toast count, so each
 * test expects exactly one message. The second test swaps in an audio source whose read blocks on
 * a latch, which keeps the first listen running until a second tap has been handled.
 */
package net.obrarix.ui;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.os.PowerManager;

import net.obrarix.R;
import net.obrarix.view.RecordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sound detect as a user meets it: the record button starts a session of the recognition SDK on
 * its own thread; the SDK's hidden strings stop it, and it ends through its failure path in the
 * app's failure message.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundDetectActivityTest {

    private static RecordView openRecordView() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions go on the shadow application before the activity is built, so its setup
        // already sees them granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION);
        SoundDetectActivity_ screen = Robolectric.buildActivity(SoundDetectActivity_.class).setup().get();
        return (RecordView) screen.findViewById(R.id.record_view);
    }

    /** Waits for the failure message, and a moment for any later one; returns the messages shown. */
    private static int messagesOfFailedListen() throws InterruptedException {
        String failed = RuntimeEnvironment.getApplication().getString(R.string.error_cant_recognize);
        long end = System.currentTimeMillis() + 10000;
        // Polls for at most 10 seconds of wall time; idling runs what the listening thread posted
        // to the main thread, and the sleep gives that thread time to post.
        while (!failed.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A message posted just after the failure would still arrive within this pause and raise
        // the count the caller checks.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        return ShadowToast.shownToastCount();
    }

    @Test
    public void recordingEndsInTheRecognitionFailureMessage() throws Exception {
        RecordView record = openRecordView();

        record.performClick();
        assertEquals(1, messagesOfFailedListen());
        // The latest wake lock must exist and be released once the listen has failed.
        PowerManager.WakeLock listening = ShadowPowerManager.getLatestWakeLock();
        assertTrue(listening != null && !listening.isHeld());
        assertFalse(record.isRecording());
    }

    @Test
    public void listeningAgainWhileListeningShowsOnlyTheNewListensMessage() throws Exception {
        // recording opens when the first listen reaches its audio read, and secondTap holds that
        // read until the second tap is handled.
        final CountDownLatch recording = new CountDownLatch(1);
        final CountDownLatch secondTap = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                recording.countDown();
                try {
                    secondTap.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException cancelled) {
                    // the first listen is cancelled by the second
                }
                // Zero bytes read; the listen then goes on to its failure.
                return 0;
            }
        });
        RecordView record = openRecordView();

        record.performClick(); // the screen posts the start of each listen
        // Runs the posted start of the first listen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(recording.await(10, TimeUnit.SECONDS));
        // Taken before the second tap, which would make another lock the latest.
        PowerManager.WakeLock firstListen = ShadowPowerManager.getLatestWakeLock();
        record.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap must release the first listen's lock while its read is still blocked.
        assertFalse(firstListen.isHeld());
        secondTap.countDown();
        // One message in all: the cancelled first listen adds none once its read returns.
        assertEquals(1, messagesOfFailedListen());
    }
}
