/*
 * Resolves the device's country with a GET to the URL held in the global device info, and writes
 * the answer into a MeasurementData object. fetchCountry makes up to three calls to
 * tryFetchCountry and waits ten seconds after each failed one except the last. Each attempt builds
 * a new HTTP client with 15-second connect and read timeouts. On a 200 reply it parses the body as
 * JSON and copies one field into label, sets errorCode to 1 and stamps the current time. Log tags,
 * messages and the JSON field name are produced at run time by decodeString from the
 * encodedStrings table.
 */
package com.elrario.sdk.geo;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.GlobalState;
import com.elrario.sdk.model.MeasurementData;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * This class wraps logic to resolve a country with a GET request to the configured lookup service
 * and to store it in the measurement data.
 */
public final class CountryFetcher {
    /** Requests a country from the lookup service, retrying up to three times */
    public final boolean fetchCountry(MeasurementData dataObject) {
        // At most three attempts; a true from any attempt returns at once, so a first-try success
        // never sleeps.
        for(int c = 0; c < 3; c++) {
            try {
                if(tryFetchCountry(dataObject)) {
                    return true;
                }

                // Sleeps only between attempts: with c at 0 or 1 it waits, after the third attempt
                // (c = 2) it falls through, so the worst case adds 20 seconds of waiting to the
                // request time.
                if(c < 3 - 1) {
                    SdkUtils.sleepSeconds(10);
                }
            } catch(Exception e) {
                // An exception escaping an attempt is logged and treated like a false result, so
                // the loop still moves on to the next attempt.
                Logger.warn(decodeString(encodedStrings[6], -encodedStrings[54], -encodedStrings[26]),
                        decodeString(encodedStrings[5], -encodedStrings[37], encodedStrings[35] + 1));

                if(c < 3 - 1) {
                    SdkUtils.sleepSeconds(10);
                }
            }
        }

        return false;
    }

    /** Performs an individual request. Returns true if the country was stored in the data object. */
    private static boolean tryFetchCountry(MeasurementData dataObject) {
        HttpGet httpGet;
        HttpClient httpClient;
        // myResponse stays null when setup or execute fails; the finally block's close then
        // throws, and that exception is ignored.
        HttpResponse myResponse = null;

        try {
            BasicHttpParams params = new BasicHttpParams();
            // Both the connection timeout and the socket read timeout are 15000 ms, bounding how
            // long one attempt can block in each phase.
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);

            httpClient = new DefaultHttpClient(params);
            // A null or malformed URL from the device info makes the HttpGet constructor throw;
            // the catch below ends the attempt with false without touching dataObject.
            httpGet = new HttpGet(GlobalState.INSTANCE.getDeviceInfo().countryUrl);

        } catch (Exception e) {
            Logger.warn(decodeString(encodedStrings[6], -encodedStrings[54], -encodedStrings[26]),
                    decodeString(39, encodedStrings[11], encodedStrings[0]));
            return false;
        }

        try {
            Logger.infoIfEnabled(decodeString(encodedStrings[6], -encodedStrings[54], -encodedStrings[26]),
                    decodeString(key & 0x173, encodedStrings[11], encodedStrings[11] << 2) + httpGet.getURI());

            myResponse = httpClient.execute(httpGet);
            String serverResponse;

            // Any status other than 200 skips parsing and reaches return false, but the finally
            // block still closes the entity stream.
            if (myResponse.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                myResponse.getEntity().writeTo(dataStream);

                dataStream.close();

                // The bytes become text using the platform default charset.
                serverResponse = dataStream.toString();

                try {
                    JSONObject myJson = new JSONObject(serverResponse);
                    // The cast requires the field to hold a string; a missing field or a
                    // non-string value throws before any field of dataObject is assigned, and the
                    // catch below logs the raw body instead.
                    dataObject.label = (String) myJson.get(
                            decodeString(encodedStrings[25] - 1, encodedStrings[11], encodedStrings[33]));
                    // This path writes errorCode 1; LocationResolver.storeCountry writes 0, 2 or 3
                    // for its own outcomes.
                    dataObject.errorCode = 1;
                    dataObject.timestamp = System.currentTimeMillis();

                    Logger.infoIfEnabled(decodeString(encodedStrings[6], -encodedStrings[54], -encodedStrings[26]),
                            decodeString(33, encodedStrings[5], encodedStrings[5]) + dataObject.label);
                    return true;
                } catch (Exception e) {
                    Logger.warn(decodeString(encodedStrings[6], -encodedStrings[54], -encodedStrings[26]),
                            serverResponse);
                }
            }
        } catch (Exception e) {
            // Network and I/O failures log the full stack trace, turned into text through a
            // StringWriter.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger.warn(decodeString(encodedStrings[6], -encodedStrings[54], -encodedStrings[26]),
                    decodeString(encodedStrings[1], encodedStrings[6], 32) + writer.toString());
        } finally {
            try {
                // Runs on every path, including the successful return; if there is no response or
                // entity, the resulting exception is swallowed.
                myResponse.getEntity().getContent().close();
            } catch (Exception e) {
                // nothing
            }
        }

        return false;
    }
    /**
     * Signed step values read by decodeString; each call reads a contiguous slice chosen by its
     * arguments.
     */
    private static final byte[] encodedStrings = {
            22, 61, 120, 47, -51, 0, 15, -8, -3, 80, -84, 5, 79, -71, 2, -15, 84, -41, -7, -44,
            -6, 7, -6, 2, -7, 51, -35, -5, 10, -1, -13, 44, -44, 3, 2, 36, -7, -9, -6, 7, 10, 42, 26, -34, 13, -11, 15,
            -17, 17, -19, 11, -6, 1, 78, -12, -6, 7, -6, 2, -7, 26, -4, -12, 11, -1, -27, -8, -3, 7, 1, 68, -84, 5, 79,
            -71, 2, -15, 84, -67, -12, -6, 7, -6, 2, -7, 63, -19, -12, -4, 16, -14, -1, 11, -5, 7, 45, 26
    };
    /**
     * Only used inside argument expressions for decodeString, as a bit mask.
     */
    private static int key = 222;
    /**
     * Builds a string of y + 7 chars: the first char is 102 - z, and each later char is the
     * previous one minus the next table entry, starting at index x + 4. For y = 0 that gives 7
     * chars using entries x + 4 through x + 9. new String(buf, 0) maps each byte b to char b &
     * 0xff, and intern returns the canonical instance.
     */
    private static String decodeString(int x, int y, int z) {
        byte[] buf = new byte[y + 7];
        int k = 102 - z;
        for (int i = x + 4; ; ) {
            buf[i - (x + 4)] = (byte) k;
            if (i + 1 == buf.length + (x + 4)) {
                break;
            }
            k = -encodedStrings[i++] + k;
        }
        return new String(buf, 0).intern();
    }
}
