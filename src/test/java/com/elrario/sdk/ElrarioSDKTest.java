/*
 * Drives the recognition SDK's singleton through setup, callback registration and a forced
 * session, with ShadowAudioRecord feeding the recording, and checks which callbacks arrive and on
 * which thread. Each callback appends one line to a shared list, prefixed when it ran off the main
 * looper, so one list comparison checks both the events and their thread. A last test covers the
 * SDK's lenient number and token parsing.
 */
package com.elrario.sdk;

import android.app.Application;
import android.os.Looper;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.parser.MatchProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recognition SDK as the app drives it, with Robolectric's audio record as the microphone:
 * its hidden strings and absent core library stop a session, which then ends through the SDK's
 * own failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class ElrarioSDKTest {
    /**
     * Thread-safe because callbacks may append while the test thread reads its size in awaitHeard.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Thread> micReaders = new CopyOnWriteArrayList<>();

    private final DiscoveryCallback callback = new DiscoveryCallback() {
        @Override
        public void onSessionEnded(SessionType type) {
            heard.add(onMain() + "ended " + type);
        }

        @Override
        public void onMatch(SessionType type, MatchProvider provider) {
            heard.add(onMain() + "match " + type);
        }

        @Override
        public void onFailure(SessionType type, FailureType failureType) {
            heard.add(onMain() + "failure " + type + " " + failureType);
        }

        // An empty prefix means the callback ran on the main looper, so the expected strings carry
        // no prefix only when delivery is right.
        private String onMain() {
            return Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread: ";
        }
    };

    @After
    public void tearDown() {
        // The SDK singleton outlives each test, so the callback is cleared before cancelling,
        // leaving any event the cancel raises without a listener, and the audio source is removed
        // for the next test.
        ElrarioSDK.getInstance().setCallback(null, null);
        ElrarioSDK.getInstance().cancelMatching();
        ShadowAudioRecord.clearSource();
    }

    private ElrarioSDK startForcedSession() {
        Application app = RuntimeEnvironment.getApplication();
        ElrarioSDK sdk = ElrarioSDK.getInstance();
        sdk.setup(app, null);
        // The callback is registered before forceMatching so the session's first event has
        // somewhere to go.
        sdk.setCallback(app, callback);
        sdk.forceMatching();
        return sdk;
    }

    private void awaitHeard(int count) throws InterruptedException {
        // Gives up quietly after ten seconds; the assertions that follow then show what, if
        // anything, was heard.
        long end = System.currentTimeMillis() + 10000;
        while (heard.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Robolectric runs posted main-looper work only when idled, so each round runs any
            // pending callbacks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void forcedSessionRecordsOnItsOwnThreadAndEndsInTheFailurePath() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                micReaders.add(Thread.currentThread());
                return sizeInBytes;
            }
        });

        startForcedSession();
        awaitHeard(1);

        assertFalse(micReaders.isEmpty());
        // The reads must come from a thread other than the test thread, so recording runs on the
        // SDK's own worker.
        assertFalse(micReaders.contains(Thread.currentThread()));
        assertEquals(Collections.singletonList("failure FORCED SERVER_ERROR"), heard);
    }

    @Test
    public void cancellingWhileRecordingEndsAsUserCancelled() throws Exception {
        final CountDownLatch recording = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                recording.countDown();
                try {
                    // Each read takes 50 ms, so the session is still recording when cancelMatching
                    // arrives.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });

        ElrarioSDK sdk = startForcedSession();
        assertTrue(recording.await(10, TimeUnit.SECONDS));
        sdk.cancelMatching();
        awaitHeard(1);
        // A further wait and idle would catch a second callback after the first, since exactly one
        // entry is expected.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("failure FORCED USER_CANCELLED"), heard);
    }

    @Test
    public void serverNumbersThatAreNotNumbersReadAsMinusOne() {
        assertEquals(12, SdkUtils.parseIntOrDefault("12"));
        // A trailing non-digit makes the whole value unreadable: "12s" gives -1, not 12.
        assertEquals(-1, SdkUtils.parseIntOrDefault("12s"));
        assertEquals(-1, SdkUtils.parseIntOrDefault(null));
        // 4000000000 is above Integer.MAX_VALUE (2147483647), so only the long parser can return
        // it.
        assertEquals(4000000000L, SdkUtils.parseLongOrDefault("4000000000"));
        assertEquals(-1, SdkUtils.parseLongOrDefault(""));
        assertArrayEquals(new String[] {"4", "6", "2"}, SdkUtils.splitTokens("4,6,2", ","));
        // A null input yields an empty array rather than null.
        assertArrayEquals(new String[0], SdkUtils.splitTokens(null, ","));
    }
}
