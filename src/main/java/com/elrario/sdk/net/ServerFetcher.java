/*
 * Posts the parameter list held by GlobalState to a fixed endpoint and returns the reply body as
 * text. The request carries a header whose value is a fixed prefix followed by the Base64 form of
 * a fixed string. loadServerList makes up to three calls to requestOnce and waits ten seconds
 * after each failure except the last. On the first non-null reply it sets a flag through
 * PreferenceStore and then returns the reply. requestOnce builds a new client with 15-second
 * timeouts for each attempt. It returns null on a non-200 status, on any exception, or when the
 * body equals one specific text.
 */
package com.elrario.sdk.net;

import android.content.Context;
import android.util.Base64;

import com.elrario.sdk.json.SdkUtils;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.GlobalState;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Posts the request parameters to the configured server and returns the response body.
 */
public final class ServerFetcher {
    /** Performs up to three download attempts. Returns null if all of them fail */
    public final String loadServerList(Context context) {
        Logger.infoIfEnabled(decodeString(encodedStrings[54], -encodedStrings[73], 131),
                decodeString(encodedStrings[54], encodedStrings[54] + 3, 205));

        // At most three attempts, so the worst case adds 20 seconds of waiting to the request
        // times.
        for(int c = 0; c < 3; c++) {
            String serverString = requestOnce();

            if(serverString != null) {
                // The preference flag is written only on success, before returning; failed runs
                // leave it untouched.
                PreferenceStore.setTutorialShown(context, true);
                return serverString;
            } else {
                // Logs the attempt number counted from 1, so the third failure logs 3.
                Logger.warn(decodeString(encodedStrings[54], -encodedStrings[73], 131),
                        decodeString(key & 0x2f, encodedStrings[148], key & 0x16e) + (c + 1)
                                + decodeString(encodedStrings[98], encodedStrings[98] << 2,
                                (encodedStrings[98] << 2) | 0x22));

                // No sleep after the third failure; control goes straight to the final warning.
                if(c < 3 - 1) {
                    SdkUtils.sleepSeconds(10);
                }
            }
        }

        Logger.warn(decodeString(encodedStrings[54], -encodedStrings[73], 131),
                decodeString(encodedStrings[60], -encodedStrings[100], encodedStrings[94]));
        return null;
    }

    /** Performs a single download attempt. Returns null on failure */
    private static String requestOnce() {
        HttpPost httpPost;
        HttpClient httpClient;
        HttpResponse myResponse = null;

        try {
            // getBytes uses the default charset, and Base64.NO_WRAP keeps the encoded value on one
            // line, since a line break inside a header value would split the header.
            String encodedCredentials = decodeString(encodedStrings[1], encodedStrings[1], 223) + Base64.encodeToString(
                    decodeString(28, encodedStrings[7], key & 0x15f).getBytes(),
                    Base64.NO_WRAP);

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            HttpConnectionParams.setSoTimeout(params, 15000);

            httpClient = new DefaultHttpClient(params);
            // Unlike CountryFetcher, the endpoint comes from this class's table, not from
            // GlobalState.
            httpPost = new HttpPost(decodeString(encodedStrings[202], encodedStrings[60], encodedStrings[62]));

            httpPost.addHeader(decodeString(-encodedStrings[228], encodedStrings[148], encodedStrings[148] + 3),
                    encodedCredentials);
            // The raw ArrayList from GlobalState becomes a URL-encoded form body; any failure
            // building it is caught below.
            ArrayList nameValuePairs = GlobalState.INSTANCE.getParams();
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        } catch (Exception e) {
            // A setup failure returns null without sending anything, and loadServerList counts it
            // as a failed attempt.
            Logger.error(decodeString(encodedStrings[54], -encodedStrings[73], 131),
                    decodeString(key & 0x28, encodedStrings[54] - 1, 183));
            return null;
        }

        try {
            Logger.infoIfEnabled(decodeString(encodedStrings[54], -encodedStrings[73], 131),
                    decodeString(key & 0x28, encodedStrings[72], 194) + httpPost.getURI());

            myResponse = httpClient.execute(httpPost);
            String serverResponse;

            // A non-200 status falls through to return null, which the caller also retries.
            if(myResponse.getStatusLine().getStatusCode() == 200) {
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                myResponse.getEntity().writeTo(dataStream);

                dataStream.close();
                serverResponse = dataStream.toString();

                // A body equal to one fixed text is mapped to null, so loadServerList retries it
                // exactly like a network error; any other body, including an empty one, is
                // returned.
                return serverResponse.equals(decodeString(encodedStrings[148], -encodedStrings[149], key & 0x15b))
                        ? null : serverResponse;
            }
        } catch (Exception e) {
            Logger.warn(decodeString(encodedStrings[54], -encodedStrings[73], 131),
                    decodeString(encodedStrings[17], encodedStrings[11], encodedStrings[11] | 0x90));
        } finally {
            try {
                // Runs on every path, including the successful return; if there is no response or
                // entity, the resulting exception is ignored.
                myResponse.getEntity().getContent().close();
            } catch (Exception e) {
                // nothing
            }
        }

        return null;
    }
    /**
     * Signed step values read by decodeString in this class.
     */
    private static final byte[] encodedStrings = {
            83, 38, -105, -115, -27, -8, -3, 7, 1, 68, -84, 5, 79, -82, 13, -15, 2, 9, 4, -17,
            17, 69, -67, -12, 1, 8, -3, 2, -14, 3, 17, -19, 11, -6, 1, 78, -70, -12, 3, 2, 77, -83, 14, -13, -4, 17,
            -13, -52, 1, 12, -7, -3, 9, -17, 25, -19, 11, -6, 1, -12, 0, 4, 54, 11, 0, -61, -3, 8, 57, -51, -23, 1, 22,
            -21, 17, 55, -53, -12, 2, 62, -52, -12, 1, 8, -3, 2, -13, 0, 3, -3, -11, 10, 1, -13, -1, 53, -25, -18, 18,
            0, -34, 20, -11, 7, 51, -51, 0, 15, -8, -3, 80, -84, 5, 79, -71, 2, -15, 84, -67, -12, 1, 8, -3, 2, 71, -70,
            -12, 3, 2, 77, -83, 14, -13, -4, 17, -13, -18, -13, -4, 17, -13, 47, -44, 1, 8, -3, 2, -12, 39, -35, 14, -3,
            -1, -13, 2, -11, 0, 25, -18, -13, -4, 17, -13, 82, -70, 5, -8, -3, 7, 1, 68, -84, 5, 79, -71, 2, -15, 84,
            -80, 15, -17, 17, -12, 8, -15, 15, -13, -1, -34, 13, -11, 15, -17, 17, -19, 11, -6, 1, 78, -19, -12, -4, 16,
            -14, -1, 11, -5, 7, 45, 26, -35, 14, -3, -5, -5, 7, 71, -70, -12, 3, 2, 77, -83, 14, -13, -4, 17, -13, -31,
            -18, 10, 6, 67
    };
    /**
     * Only used through bit masks in decodeString arguments.
     */
    private static int key = 245;
    /**
     * Builds a string of 44 - x chars: the first char is 104 - y, and each later char subtracts
     * the next table entry. Because i is incremented before reading, the first entry read is z +
     * 5, so x = 42 gives two chars from the single entry at z + 5. Bytes map to chars as b & 0xff.
     */
    private static String decodeString(int x, int y, int z) {
        byte[] buf = new byte[44 - x];
        int k = 104 - y;
        for (int i = z + 4; ; ) {
            buf[i - (z + 4)] = (byte) k;
            if (++i == buf.length + (z + 4)) {
                break;
            }
            k -= encodedStrings[i];
        }
        return new String(buf, 0).intern();
    }
}
