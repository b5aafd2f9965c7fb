/*
 * Turns a latitude/longitude pair into a country code. It fills a URL template from the global
 * device info, sends a request over HttpURLConnection and walks the JSON reply. requestCountryCode
 * owns the connection and its stream, and passes the body text and its start time to
 * parseCountryCode. parseCountryCode searches nested arrays for the first object whose string list
 * contains a given text, and returns one of that object's fields. Failures are logged and yield
 * null, and the total elapsed time is logged on every path that returns. The request method, JSON
 * keys and log text come from decodeString over the class's own table.
 */
package com.elrario.sdk.geo;

import android.text.TextUtils;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.GlobalState;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps the HTTP-based logic required to resolve the country code of a geographical location.
 */
public final class HttpCountryLookup {
    /** Performs an HTTP request to resolve a lat-lng pair into a country code */
    public static String requestCountryCode(double latitude, double longitude) {
        long initTime = System.currentTimeMillis();

        // The template receives the latitude and then the longitude; String.format without an
        // explicit locale formats the doubles with the default locale's conventions.
        String URL = String.format(
                GlobalState.INSTANCE.getDeviceInfo().geocodeUrlTemplate,
                latitude, longitude);

        String countryCode = null;
        // An empty URL skips the network entirely; countryCode stays null and only the timing log
        // runs.
        if (URL == null || TextUtils.isEmpty(URL)) {
            Logger.infoIfEnabled(decodeString(encodedStrings[198], encodedStrings[56], key - 5),
                    decodeString(-encodedStrings[58], encodedStrings[41] - 1, 139));
        } else {
            InputStream is = null;
            try {
                final HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
                // A 10-second read timeout and a 15-second connect timeout bound the single
                // request; this class makes no retries.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);

                conn.setRequestMethod(decodeString(36, 45, -encodedStrings[4]));
                conn.setDoInput(true);
                conn.connect();

                is = conn.getInputStream();
                // HttpURLConnection.getInputStream throws for status codes of 400 and above, so
                // only successful replies reach the parser; a JSONException from parsing also
                // lands in the catch below.
                countryCode = parseCountryCode(SdkUtils.readStream(is), initTime);
            } catch (Exception e) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                Logger.error(decodeString(encodedStrings[198], encodedStrings[56], key - 5),
                        decodeString(encodedStrings[13], encodedStrings[13] | 0x2f, 118) + writer.toString());
            } finally {
                // is stays null when connect or getInputStream throws, so the close is guarded.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.infoIfEnabled(decodeString(encodedStrings[198], encodedStrings[56], key - 5),
                                decodeString(encodedStrings[198], encodedStrings[30] - 1,
                                        (encodedStrings[30] - 1) | 0x8a));
                    }
                }
            }
        }

        // The elapsed time counts from method entry, so it covers formatting, the network call and
        // parsing.
        long endTime = System.currentTimeMillis();
        Logger.infoIfEnabled(decodeString(encodedStrings[198], encodedStrings[56], key - 5),
                decodeString(encodedStrings[6], encodedStrings[43], 169) + (endTime - initTime));
        return countryCode;
    }

    /** Parses the country code from the JSON object returned */
    private static String parseCountryCode(String jsonData, long initTime) throws JSONException {
        // getString throws JSONException when the status key is absent; that propagates to
        // requestCountryCode's catch, which returns null.
        JSONObject myJson = new JSONObject(jsonData);
        String status = myJson.getString(decodeString(encodedStrings[41] - 1, encodedStrings[12], encodedStrings[13]));

        // The status comparison ignores case; any other status returns null without reading the
        // arrays.
        if(decodeString(37, 37, 62).equalsIgnoreCase(status)) {
            JSONArray jsonArray = myJson.getJSONArray(decodeString(encodedStrings[127] + 1, encodedStrings[48], 61));

            if(jsonArray.length() > 0) {
                // Walks three levels: each element of the top array holds an array of objects, and
                // each of those holds an array of strings that is tested below.
                for(int c = 0; c < jsonArray.length(); c++) {
                    JSONObject currObj = jsonArray.getJSONObject(c);
                    JSONArray currArray = currObj.getJSONArray(
                            decodeString(encodedStrings[175], encodedStrings[108], encodedStrings[57] + 1));

                    for(int d = 0; d < currArray.length(); d++) {
                        JSONObject activeObj = currArray.getJSONObject(d);
                        JSONArray innerArray = activeObj.getJSONArray(
                                decodeString(encodedStrings[41], encodedStrings[13], encodedStrings[13] | 0x37));

                        for(int e = 0; e < innerArray.length(); e++) {
                            String typeText = innerArray.getString(e);

                            // contains is a substring test, so a longer string that includes the
                            // decoded text also matches; the first match in array order ends the
                            // whole search.
                            if(typeText.contains(decodeString(encodedStrings[127] + 1, -encodedStrings[58], 193))) {
                                String shortName = activeObj.getString(
                                        decodeString(-encodedStrings[10], encodedStrings[12], encodedStrings[95]));

                                long currTime = System.currentTimeMillis();
                                // The logged duration is measured from the initTime of the
                                // enclosing request, not from the start of parsing.
                                Logger.infoIfEnabled(
                                        decodeString(encodedStrings[198], encodedStrings[56], key - 5),
                                        decodeString(encodedStrings[20], encodedStrings[43], encodedStrings[56]) +
                                                (currTime - initTime));

                                return shortName;
                            }
                        }
                    }
                }
            }
        }

        // Reached when the status differs, an array is empty or no string matches.
        return null;
    }
    /**
     * Signed step values read by decodeString in this class.
     */
    private static final byte[] encodedStrings = {
            64, -54, 53, -99, -11, -5, 8, -5, 3, -6, -29, -12, 1, 0, -4, 85, -66, -8, -2, -3,
            15, 70, -82, 0, 3, 14, 5, -11, 3, -14, 50, -43, -5, 8, -5, 3, -6, 52, -43, 4, 3, 34, -34, 13, 3, -18, 12,
            -5, 2, 79, -12, 14, -77, -6, 10, 1, 51, 27, -17, -12, -3, 18, -12, 83, -64, -2, 1, -13, 14, -13, 1, 84, -72,
            -9, 84, -77, -6, 10, 1, -44, 1, 4, -2, 83, -66, 3, -10, 1, 4, -4, 8, 72, -38, -39, 1, 9, -4, 8, 70, -70, 3,
            -9, 13, -11, 12, 0, 70, -86, 19, 4, -16, 15, -12, -3, 14, 7, -1, -42, -7, 16, -12, 5, 14, -18, 12, -12, 18,
            31, -29, -9, 13, -11, 12, 0, -12, 5, 14, -13, -1, 10, -7, 2, -4, 10, 12, -13, 3, -14, 50, -43, -5, 8, -5, 3,
            -6, 52, -43, 4, 3, 34, -34, 13, 3, -18, 12, -5, 2, 53, 27, -2, 1, -13, 14, -13, 1, 21, -3, -11, 3, -2, 2, 2,
            10, -8, -5, 2, 3, -14, 12, -6, -2, -1, 22, -14, 14, -11, 9, 0, 20, -18, 0, 3
    };
    /**
     * Only used as key - 5 in the log-tag arguments.
     */
    private static int key = 85;
    /**
     * Builds a string of 39 - x chars: the first char is 116 - y, and each later char subtracts
     * the next table entry (from index 197 - z onward) and adds 1. For x = 37 that gives two
     * chars, reading only the entry at 197 - z. Bytes map to chars as b & 0xff.
     */
    private static String decodeString(int x, int y, int z) {
        byte[] buf = new byte[39 - x];
        int k = 116 - y;
        for (int i = 196 - z; ; ) {
            buf[i - (196 - z)] = (byte) k;
            if (++i == 196 + buf.length - z) {
                break;
            }
            k = k - encodedStrings[i] + 1;
        }
        return new String(buf, 0).intern();
    }
}
