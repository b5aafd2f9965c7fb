package com.ironsource.mobilcore.discovery.effects;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.ironsource.mobilcore.discovery.config.RemoteConfig;

/**
 * Plays the short touch sound of the discovery screens, when the remote config enables it.
 */
public class EffectPlayer {

    private static EffectPlayer instance;
    private ToneGenerator toneGenerator;
    private int toneVolume = -1;

    public static synchronized EffectPlayer getInstance() {
        if (instance == null) {
            instance = new EffectPlayer();
        }
        return instance;
    }

    private EffectPlayer() {
    }

    /**
     * @param volume 0..1 of the stream volume
     * @param durationMs how long the tone lasts
     */
    public synchronized void play(float volume, long durationMs) {
        if (!RemoteConfig.getInstance().isSoundEffectEnabled()) {
            return;
        }
        int toneVolume = (int) (volume * ToneGenerator.MAX_VOLUME);
        if (toneGenerator == null || this.toneVolume != toneVolume) {
            stop();
            if (toneGenerator != null) {
                toneGenerator.release();
            }
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, toneVolume);
            this.toneVolume = toneVolume;
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, (int) durationMs);
    }

    public synchronized void stop() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
        }
    }
}
