package com.elrario.sdk.session;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.core.CoreSDK;
import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.model.GlobalState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * One listening session: records a segment from the microphone, turns it into a fingerprint with
 * the core library, sends it to the server of the config's campaign, and hands the connection to
 * a result reader through a ThreadManager. Its one terminal callback, its first failure or its
 * end, reaches the app through SessionBroadcaster while no newer session has started.
 */
public final class ConnectionThread extends Thread {
    private static final int SAMPLE_RATE = 44100;
    /** Seconds of audio in the one segment a session sends. */
    private static final int SEGMENT_SECONDS = 5;
    /** Frame type of a fingerprint: the handshake is 0, the server's results are 1 and 3. */
    private static final int FINGERPRINT_FRAME = 2;
    /** The session started last; an older one, cancelled for it, tells the app nothing. */
    private static volatile ConnectionThread latest;

    private final SessionType type;
    private CampaignEntry config;
    private final ThreadManager threads = new ThreadManager();
    private final SessionStats stats = new SessionStats();
    private volatile boolean cancelled;
    private boolean closed;
    private boolean ended;
    private Socket socket;
    private DataInputStream input;

    public ConnectionThread(SessionType type) {
        this.type = type;
        latest = this;
    }

    public CampaignEntry getConfig() {
        return config;
    }

    public DataInputStream getInput() {
        return input;
    }

    @Override
    public void run() {
        AudioRecord recorder = null;
        try {
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            byte[] segment = new byte[SAMPLE_RATE * 2 * SEGMENT_SECONDS];
            int length = 0;
            while (length < segment.length && !cancelled) {
                int read = recorder.read(segment, length, Math.min(size, segment.length - length));
                if (read <= 0) {
                    break;
                }
                length += read;
            }
            recorder.stop();
            if (cancelled) {
                fail(FailureType.USER_CANCELLED);
                return;
            }

            double[] features = new double[2];
            CoreSDK.instance.audioConvert(new byte[][] {segment}, length, SAMPLE_RATE, features);
            byte[] fingerprint = CoreSDK.instance.getLiveFP(features);

            config = GlobalState.INSTANCE.getConfig().getItems().get(0);
            URI server = URI.create(GlobalState.INSTANCE.getConfig().serverUrl);
            Socket opened = new Socket(server.getHost(), server.getPort());
            synchronized (this) {
                if (closed) {
                    opened.close();
                    fail(FailureType.USER_CANCELLED);
                    return;
                }
                socket = opened;
            }
            input = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(SdkUtils.encryptPayloadSafe(config.code,
                    GlobalState.INSTANCE.getDeviceInfo().toJsonString()));

            // The reader adds to the server's time from the start of the segment the time since
            // it was sent and the segment's own length.
            BinaryResultReader reader = new BinaryResultReader(this, type, stats);
            Map<Integer, Long> segmentTimes = new HashMap<Integer, Long>();
            reader.setSegmentTimes(segmentTimes);
            reader.setOffsetSeconds(SEGMENT_SECONDS);
            segmentTimes.put(0, System.currentTimeMillis());
            out.writeShort(fingerprint.length + 1);
            out.writeByte(FINGERPRINT_FRAME);
            out.write(fingerprint);
            out.flush();

            synchronized (this) {
                if (closed) {
                    fail(FailureType.USER_CANCELLED);
                    return;
                }
                threads.addListener(reader);
                threads.beginAll();
            }
        } catch (Throwable e) {
            // Also where the SDK's own parts stop: a hidden string that is not there, or the core
            // library's natives, which are not on this device.
            Logger.error("", String.valueOf(e));
            fail(cancelled ? FailureType.USER_CANCELLED : FailureType.SERVER_ERROR);
            if (!cancelled) {
                terminate();
            }
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    public synchronized void fail(FailureType failure) {
        stats.addFailure(failure);
        if (!ended && latest == this) {
            ended = true;
            SessionBroadcaster.INSTANCE.dispatchFailure(type, failure);
        }
    }

    /**
     * Ends the session once: the readers stop, the connection closes and the app hears the end
     * unless it heard a failure.
     */
    public void terminate() {
        if (close(false)) {
            markEnded();
        }
    }

    /**
     * Stops the session at the app's request: the recording or the readers end, and the app
     * hears it as a user-cancelled failure unless a newer session has started.
     */
    public void cancelSession() {
        cancelled = true;
        close(true);
        interrupt();
    }

    public synchronized void markEnded() {
        if (!ended && latest == this) {
            ended = true;
            SessionBroadcaster.INSTANCE.dispatchEnded(type);
        }
    }

    /** Closes the readers and the connection; false if they were closed already. */
    private synchronized boolean close(boolean cancel) {
        if (closed) {
            return false;
        }
        closed = true;
        try {
            threads.shutdown(cancel);
        } catch (RuntimeException e) {
            // the readers are stopped; only the manager's log line, a hidden string, is missing
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the session is over either way
            }
        }
        return true;
    }
}
