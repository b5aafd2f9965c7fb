/*
 * Fills a MeasurementData's label with a country code. It tries the platform Geocoder first, then
 * HttpCountryLookup, then the default locale's country, and finally a fixed text. resolveCountry
 * asks the Geocoder for one address at the stored coordinates. It calls the HTTP lookup when the
 * list is null or empty, the address has no country code, or the Geocoder throws, and it passes
 * the possibly null result to storeCountry. storeCountry sets errorCode to 0, 2 or 3 depending on
 * which source supplied the label, and refreshes timestamp on every call.
 */
package com.elrario.sdk.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.MeasurementData;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

/**
 * This class wraps the business logic required to resolve the country code of a geographic location
 * using first the platform-provided services and later on the HTTP lookup if the first call failed.
 */
public final class LocationResolver {
    /** Resolves the country of the location held by the provided MeasurementData object */
    public static void resolveCountry(Context context, MeasurementData measurementData) {
        String core_countryCode;

        try {
            Geocoder myGeocoder = new Geocoder(context);

            // Requests at most one result; a null or empty list goes to the else branch.
            List<Address> myList = myGeocoder.getFromLocation(
                    measurementData.latitude,
                    measurementData.longitude,
                    1);

            if(myList != null && myList.size() > 0) {
                Address addr = myList.get(0);
                core_countryCode = addr.getCountryCode();

                if(core_countryCode == null) {
                    core_countryCode = HttpCountryLookup.requestCountryCode(measurementData.latitude, measurementData.longitude);
                }
            } else {
                core_countryCode = HttpCountryLookup.requestCountryCode(measurementData.latitude, measurementData.longitude);
            }
        } catch(Exception e) {
            // The HTTP fallback runs before the warning is logged, so its own log lines appear
            // first.
            core_countryCode = HttpCountryLookup.requestCountryCode(measurementData.latitude, measurementData.longitude);
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger.warn(decodeString(key | 0xc, key + 1, key + 5),
                    decodeString(encodedStrings[64], encodedStrings[64] & 0x50, encodedStrings[73]) +
                            writer.toString());
        }

        // A null result from every source is still passed on; storeCountry then falls back to
        // locale data.
        storeCountry(core_countryCode, measurementData);
    }

    /** Patches the provided measurement data object with the provided country information */
    public static void storeCountry(String countryLabel, MeasurementData measurementData) {
        // A non-empty argument overwrites any existing label and sets errorCode 0.
        if (countryLabel != null && !TextUtils.isEmpty(countryLabel)) {
            Logger.infoIfEnabled(
                    decodeString(encodedStrings[73], encodedStrings[73] | 0x12, key | 0xc),
                    decodeString(48, key - 2, key | 0xa) + countryLabel);

            measurementData.errorCode = 0;
            measurementData.label = countryLabel;
        }

        // Tests the object's label rather than the argument. A label already on the object, for
        // example one set by CountryFetcher with errorCode 1, survives with its errorCode when the
        // lookups return nothing.
        if (TextUtils.isEmpty(measurementData.label)) {
            // getCountry returns an empty string when the default locale has no region, which
            // leads to the final fallback.
            countryLabel = Locale.getDefault().getCountry();

            if (countryLabel != null && !TextUtils.isEmpty(countryLabel)) {
                Logger.infoIfEnabled(
                        decodeString(encodedStrings[73], encodedStrings[73] | 0x12, key | 0xc),
                        decodeString(103, encodedStrings[73], encodedStrings[73] | 0x1c) + countryLabel);
                measurementData.errorCode = 2;
            } else {
                // Final fallback text, marked with errorCode 3.
                countryLabel = decodeString(-encodedStrings[69], encodedStrings[73], encodedStrings[73] | 0x28);
                measurementData.errorCode = 3;

                Logger.infoIfEnabled(
                        decodeString(encodedStrings[73], encodedStrings[73] | 0x12, key | 0xc),
                        decodeString(-encodedStrings[58], -encodedStrings[58] + 2, encodedStrings[32]) + countryLabel);
            }

            // Both fallback branches store their text here.
            measurementData.label = countryLabel;
        }

        // Set on every call, even when neither label nor errorCode changed.
        measurementData.timestamp = System.currentTimeMillis();
    }
    private static final byte[] encodedStrings = {
            19, -25, -24, 17, -45, -7, 6, -7, 1, -8, 50, -36, -6, 9, -2, -14, 1, -42, -4, 14,
            -7, -6, 6, 70, -69, -2, -2, 4, -21, 8, -9, 57, 25, -45, -7, 6, -7, 1, -8, 50, -36, -6, 9, -2, -14, 43, -45,
            2, 1, 37, -10, -4, -42, -7, 6, 9, 67, -68, -13, -7, 6, -7, 1, -8, 62, 25, -52, 20, -3, -12, -5, 10, -7, 0,
            77, -88, 14, -2, -4, 6, 68, -71, -4, -6, 9, -6, -6, 6, 70, -68, -13, -7, 6, -7, 1, -8, 88, -71, -13, 2, 1,
            76, -72, 1, -11, 52, 25, -31, 9, -6, 6, 70, -45, -36, 11, 1, -12, 6, 42, 25
    };
    /**
     * Only used inside argument expressions for decodeString, through bit masks and small offsets.
     */
    private static int key = 17;
    /**
     * Builds a string of 42 - z chars. The first char is 85 - y, and each later char is the
     * previous one minus the next table entry (from index x + 4) minus 1. j counts the chars still
     * to write and ends the loop at zero. Bytes map to chars as b & 0xff.
     */
    private static String decodeString(int x, int y, int z) {
        byte[] buf = new byte[42 - z];
        int j = buf.length - 1;
        int k = 85 - y;
        for (int i = x + 4; ; ) {
            buf[buf.length - 1 - j] = (byte) k;
            if (j == 0) {
                break;
            }
            k = k + (-encodedStrings[i++]) - 1;
            j--;
        }
        return new String(buf, 0).intern();
    }
}
