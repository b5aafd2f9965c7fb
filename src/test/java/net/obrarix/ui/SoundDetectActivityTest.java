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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void recordingEndsInTheRecognitionFailureMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION);
        SoundDetectActivity_ screen = Robolectric.buildActivity(SoundDetectActivity_.class).setup().get();
        RecordView record = (RecordView) screen.findViewById(R.id.record_view);

        record.performClick();
        String failed = screen.getString(R.string.error_cant_recognize);
        long end = System.currentTimeMillis() + 10000;
        while (!failed.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        PowerManager.WakeLock listening = ShadowPowerManager.getLatestWakeLock();
        assertTrue(listening != null && !listening.isHeld());
        assertFalse(record.isRecording());
    }
}
