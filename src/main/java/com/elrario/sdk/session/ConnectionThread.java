package com.elrario.sdk.session;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.core.CoreSDK;
import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.model.GlobalState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

/**
 * One listening session: records from the microphone, turns the audio into a fingerprint with the
 * core library, sends it to the server of the session's campaign, and hands the connection to a
 * result reader. Its failures and its end reach the app through SessionBroadcaster.
 */
public final class ConnectionThread extends Thread {
    private static final String TAG = "ConnectionThread";
    private static final int SAMPLE_RATE = 44100;

    private final Context context;
    private final String appKey;
    private final SessionType type;
    private CampaignEntry config;
    private final ThreadManager threads = new ThreadManager();
    private final SessionStats stats = new SessionStats();
    private volatile boolean ended;
    private Socket socket;
    private DataInputStream input;

    public ConnectionThread(Context context, String appKey, SessionType type) {
        super(TAG);
        this.context = context;
        this.appKey = appKey;
        this.type = type;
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
            GlobalState.INSTANCE.init(appKey != null ? appKey : SdkUtils.getMetaDataValue(context), context);
            config = new CampaignEntry(GlobalState.INSTANCE.getDeviceInfo().appId);
            int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            byte[] buffer = new byte[size];
            int read = recorder.read(buffer, 0, size);
            double[] features = new double[2];
            CoreSDK.instance.audioConvert(new byte[][] {buffer}, read, SAMPLE_RATE, features);
            byte[] fingerprint = CoreSDK.instance.getLiveFP(features);

            URI server = URI.create(GlobalState.INSTANCE.getConfig().serverUrl);
            socket = new Socket(server.getHost(), server.getPort());
            input = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(SdkUtils.encryptPayloadSafe(config.code,
                    GlobalState.INSTANCE.getDeviceInfo().toJsonString()));
            out.writeShort(fingerprint.length);
            out.write(fingerprint);
            out.flush();

            threads.addListener(new JsonResultReader(this, type, stats));
            threads.beginAll();
        } catch (Throwable e) {
            // Also where the SDK's own parts cannot start: the core library's natives are not on
            // this device.
            fail(ended ? FailureType.USER_CANCELLED : FailureType.SERVER_ERROR);
            terminate();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    public void fail(FailureType failure) {
        stats.addFailure(failure);
        SessionBroadcaster.INSTANCE.dispatchFailure(type, failure);
    }

    /**
     * Ends the session once: the readers stop, the connection closes and the app hears the end.
     */
    public synchronized void terminate() {
        if (ended) {
            return;
        }
        threads.shutdown(false);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // the session is over either way
            }
        }
        markEnded();
    }

    /**
     * Stops the session without telling the app: it asked for the stop.
     */
    public synchronized void cancelSession() {
        ended = true;
        threads.shutdown(true);
        interrupt();
    }

    public void markEnded() {
        ended = true;
        SessionBroadcaster.INSTANCE.dispatchEnded(type);
    }
}
