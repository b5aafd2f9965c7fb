package com.elrario.sdk.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.GlobalState;
import com.elrario.sdk.model.RecordingInfo;

/**
 * collect battery and wifi status information
 */
public final class NetworkStatusCollector {

    private static final byte[] STRING_DATA = {};

    private static int keyBits = 247;

    private Context context = null;

    public NetworkStatusCollector(final Context context) {
        this.context = context;
    }

    @SuppressLint("DefaultLocale")
    public final RecordingInfo collect() {
        RecordingInfo recordingInfo = GlobalState.INSTANCE.getRecordingInfo();
        Intent intent = this.context.registerReceiver(null,
                new IntentFilter(decode(-STRING_DATA[164], keyBits & 0x15d, -STRING_DATA[119])));
        int status = intent.getIntExtra(decode(STRING_DATA[33], keyBits & 0x2e, STRING_DATA[15]), -1);
        recordingInfo.isPlaying = ((status == 1) || (status == 2));
        int volumeLevel = intent.getIntExtra(decode(STRING_DATA[2], -STRING_DATA[1], STRING_DATA[5]), -1);
        int volumeMax = intent.getIntExtra(decode(STRING_DATA[98], 106, STRING_DATA[5]), -1);
        if ((volumeLevel < 0) || (volumeMax <= 0)) {
            recordingInfo.volume = 0.0F;
        } else {
            recordingInfo.volume = (((float) volumeLevel / volumeMax) * 100.0F);
        }
        try {
            byte wifiKey = STRING_DATA[6];
            WifiInfo wifiInfo = ((WifiManager)this.context.getSystemService(
                    decode(wifiKey, wifiKey | 0x18, STRING_DATA[6]))).getConnectionInfo();
            ConnectivityManager connManager = (ConnectivityManager)this.context.getSystemService(
                    decode(-STRING_DATA[72], keyBits & 0x39, STRING_DATA[160]));
            NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(1);

            /* signal level */
            byte rssiKey = STRING_DATA[6];
            WifiManager wifiManager = (WifiManager)this.context.getSystemService(
                    decode(rssiKey, rssiKey | 0x18, STRING_DATA[6]));
            WifiInfo rssiWifiInfo = wifiManager.getConnectionInfo();
            int levelDbm = rssiWifiInfo.getRssi();
            int level;
            if (levelDbm <= -100) {
                level = 0;
            } else if (levelDbm >= -55) {
                level = 100;
            } else {
                int absDbm = levelDbm + 100;
                level = (int)(100.0F * absDbm / 45.0F);
            }
            recordingInfo.bufferSize = level;

            /* wifi connected? */
            recordingInfo.isRecording = wifiNetworkInfo.isConnected();
            if (recordingInfo.isRecording) {
                recordingInfo.setName(wifiInfo.getBSSID());
                recordingInfo.setDescription(wifiInfo.getSSID());
            } else {
                recordingInfo.setName("");
                recordingInfo.setDescription("");
            }

            /* network status */
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            recordingInfo.isMatched = ((networkInfo != null) && (networkInfo.isConnected()));
        } catch (Exception e) {
            String tag = decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]);
            int messageKey = keyBits & 0x39;
            byte lengthKey = STRING_DATA[6];
            Logger.infoIfEnabled(tag, decode(messageKey, lengthKey, lengthKey | 0x2b));
            Logger.error(decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]), e);
        }
        byte playingKey = STRING_DATA[130];
        Logger.debug(decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]),
                decode(playingKey, playingKey & 0xf8, STRING_DATA[56]) + recordingInfo.isPlaying);
        Logger.debug(decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]),
                decode(-STRING_DATA[1], keyBits & 0x16e, STRING_DATA[52]) + recordingInfo.volume);
        Logger.debug(decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]),
                decode(42, 89, STRING_DATA[5]) + recordingInfo.getName());
        Logger.debug(decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]),
                decode(keyBits & 0x3c, keyBits & 0x38c, STRING_DATA[47]) + recordingInfo.isRecording);
        Logger.debug(decode(-STRING_DATA[65], STRING_DATA[21], STRING_DATA[14]),
                decode(43, keyBits & 0x17d, STRING_DATA[160]) + recordingInfo.bufferSize);
        return recordingInfo;
    }

    /* decodes an obfuscated string from STRING_DATA */
    private static String decode(final int valueKey, final int offsetKey, final int lengthKey) {
        int value = 119 - valueKey;
        byte[] data = STRING_DATA;
        int length = lengthKey + 4;
        int count = -1;
        int pos = 136 - offsetKey;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            count++;
            out[count] = (byte) value;
            if (count == last) {
                return new String(out, 0).intern();
            }
            value -= data[pos];
            pos++;
        }
    }
}
