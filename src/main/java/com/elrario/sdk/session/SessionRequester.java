package com.elrario.sdk.session;

import android.annotation.SuppressLint;

import com.elrario.sdk.SessionType;
import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.model.DeviceInfo;
import com.elrario.sdk.model.GlobalState;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class SessionRequester {
    private static final byte[] stringTable = new byte[] {};
    private static int mask = 0xc3;

    public final String postSessionStart(CampaignEntry campaign, String source, SessionType type) {
        Logger.infoIfEnabled(
                decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                decodeString(0x28, -stringTable[0xa], (stringTable[0x78] - 1))
        );
        List<NameValuePair> values = GlobalState.INSTANCE.getParams();
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x18], 0xd8, stringTable[0x1f]),
                "" + (type == SessionType.FOREGROUND ? 1 : (type == SessionType.FORCED ? 0 : -1))
        ));
        values.add(new BasicNameValuePair(decodeString(stringTable[0x9d], 0xcd, stringTable[0x1b]), source));
        String campaignCode = campaign.code;
        byte[] tbl = stringTable;
        return postWithRetries((
                decodeString(tbl[0x12], (stringTable[0x48] - 1), stringTable[0x63]) +
                        campaignCode +
                        decodeString(stringTable[0xb], (tbl[0xb] | 0x88), stringTable[0xc])
                ), values);
    }


    public final String postReport(CampaignEntry campaign, int sessionId, int requestSeq, long startTime, int timeAcc, SessionType type) {
        Logger.infoIfEnabled(
                decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                decodeString(0x28, stringTable[0x5f], stringTable[0x78])
        );
        List<NameValuePair> values = GlobalState.INSTANCE.getParams();
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x18], 0xd8, stringTable[0x1f]),
                "" + (type == SessionType.FOREGROUND ? 1 : (type == SessionType.FORCED ? 0 : -1))
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0xc], 0x9a, stringTable[0x1b]),
                String.valueOf(requestSeq)
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x1b], (stringTable[0x1b] | 0xd9), stringTable[0x1b]),
                String.valueOf(startTime)
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x18], 0x86, stringTable[0x1b]),
                String.valueOf(sessionId)
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x79], 0x96, stringTable[0x1b]),
                String.valueOf(timeAcc)
        ));

        return postWithRetries((
                decodeString(stringTable[0x12], (stringTable[0x48] - 1), stringTable[0x63]) +
                        campaign.code +
                        decodeString(stringTable[0xb], stringTable[0x4], -stringTable[0x9])
        ), values);
    }
    public final String postParsedResponse(CampaignEntry campaign, String rawResponse, SessionType type) {
//        unpack JSON object
        int requestSeq;
        long startTime;
        int sessionId;
        int timeAcc;
        try {
            JSONObject obj = new JSONObject(rawResponse);
            sessionId = obj.getInt(decodeString(stringTable[0x18], 0x86, stringTable[0x1b]));
            requestSeq = obj.getInt(decodeString(stringTable[0xc], 0x9a, stringTable[0x1b]));
            startTime = obj.getLong(decodeString(stringTable[0x1b], stringTable[0x1b] | 0xd9, stringTable[0x1b]));
            timeAcc = obj.getInt(decodeString(stringTable[0x79], 0x96, stringTable[0x1b]));
        } catch (Exception e) {
            Logger.error(
                    decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                    decodeString(-stringTable[0x9], ((-(stringTable[0x9])) | 0x92), stringTable[0x1a] - 1) + rawResponse
            );
            return null;
        }
        Logger.infoIfEnabled(
                decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                decodeString(0x28, stringTable[0x1b], stringTable[0x1b] | 0x16)
        );
        List<NameValuePair> values = GlobalState.INSTANCE.getParams();
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x18], 0xd8, stringTable[0x1f]),
                "" + (type == SessionType.FOREGROUND ? 1 : (type == SessionType.FORCED ? 0 : -1))
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0xc], 0x9a, stringTable[0x1b]),
                String.valueOf(requestSeq)
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x1b], (stringTable[0x1b] | 0xd9), stringTable[0x1b]),
                String.valueOf(startTime)
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x18], 0x86, stringTable[0x1b]),
                String.valueOf(sessionId)
        ));
        values.add(new BasicNameValuePair(
                decodeString(stringTable[0x79], 0x96, stringTable[0x1b]),
                String.valueOf(timeAcc)
        ));

        return postWithRetries((
                decodeString(stringTable[0x12], (stringTable[0x48] - 1), stringTable[0x63]) +
                        campaign.code +
                        decodeString(stringTable[0xb], stringTable[0x78] - 1, stringTable[0x12])
        ), values);
    }
    private String postWithRetries(String url, List<NameValuePair> parameters) {
        for(int i = 0; i < 3; i++) {
            String response = postForm(url, parameters);
            if(response != null) {
                return response;
            }
            Logger.infoIfEnabled(
                    decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                    decodeString((stringTable[0x1a] - 1), (mask & 0x3a0), -stringTable[0x69]) + (i + 1) +
                            decodeString((stringTable[0x68] + 1), 0x86, stringTable[0x1c])
            );
            if(i < 2) {
                SdkUtils.sleepSeconds(10);
            }
        }
        Logger.infoIfEnabled(
                decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                decodeString(0x2e, 0x5e, 0x16)
        );
        return null;
    }
    @SuppressLint("TrulyRandom")
	private static String postForm(String url, List<NameValuePair> parameters) {
        String result = null;
        String finalizedUrl = "";
        HttpsURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedWriter writer = null;
        InputStream inputStream = null;
        try {
            DeviceInfo deviceInfo = GlobalState.INSTANCE.getDeviceInfo();
            finalizedUrl = url + deviceInfo.androidId + decodeString(stringTable[0xb], 0xd9, stringTable[0x1b]) +
                    deviceInfo.appId + decodeString(stringTable[0xb], 0xd9, stringTable[0x1b])
                    + decodeString((mask & 0x17f), 0xd9, stringTable[0x1b])
                    + decodeString((stringTable[0x22] - 1), mask | 0x18, stringTable[0x1b])
                    + SdkUtils.buildQueryString(parameters);
            Logger.infoIfEnabled(
                    decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                    finalizedUrl
            );
            URL urlObj = new URL(finalizedUrl);
            connection = (HttpsURLConnection) urlObj.openConnection();
            int timeoutMs = 30000;
            connection.setReadTimeout(timeoutMs);
            connection.setConnectTimeout(timeoutMs);
            connection.setRequestMethod(decodeString(stringTable[0xa1] + 1, 0xd9, stringTable[0x6]));
            connection.setDoOutput(true);
            outputStream = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(outputStream, decodeString(0x1f, 0x96, stringTable[0x7])));
            writer.write(SdkUtils.buildQueryString(parameters));
            writer.flush();
            inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseBuilder = new StringBuilder();
            String line = null;

            while((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }

            result = responseBuilder.toString();

            return result;
        } catch (Exception e) {
            Logger.warn(
                    decodeString(-stringTable[0xa0], 0x74, stringTable[0x12]),
                    finalizedUrl + decodeString((stringTable[0x68] + 1), 0x86, stringTable[0x1b]) + e.getMessage()
            );

            return null;
        } finally {
            if (inputStream != null) {
                try { inputStream.close(); } catch (Exception ignore) {}
            }
            if (writer != null) {
                try { writer.close(); } catch (Exception ignore) {}
            }
            if (outputStream != null) {
                try { outputStream.close(); } catch (Exception ignore) {}
            }
            if (connection != null) {
                try { connection.disconnect(); } catch (Exception ignore) {}
            }
        }
    }

    // Rebuilds a string by accumulating deltas from the byte table
    private static String decodeString(int mode, int shift, int stringTableIndex) {
        int outputLength = stringTableIndex + 1;
        byte[] tbl = stringTable;
        byte[] output = new byte[outputLength];
        int outputIndex = 0;
        int stringTableOffset = shift + 0x04;
        int currentValue = (0x74 - mode);

        while (true) {
            output[outputIndex] = (byte)currentValue;
            if (outputIndex == outputLength - 1) {
                break;
            }
            currentValue = (currentValue + tbl[stringTableOffset]) + 1;
            stringTableOffset += 1;
            outputIndex++;
        }

        return new String(output, 0).intern();
    }

}
