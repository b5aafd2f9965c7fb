/*
 * Builds an AdMatch from a JSON object by copying each present, non-null string field through its
 * setter; the match type goes through EMatchType first. Every key and log text is built at run
 * time by decodeString from the byte table and the seed field. Equal arguments give the same
 * interned string, so the isNull test and the getString read for a field reach the same key. Any
 * exception while reading is logged with its stack trace, and the method then returns null rather
 * than a partly filled object.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

final class AdMatchParser {

    /**
     * The input is logged before parsing. A key that is missing or holds JSON null is skipped, so
     * that AdMatch property is never set.
     */
    public static AdMatch parseAdMatch(final JSONObject jsonObject) {
        Logger.infoIfEnabled(decodeString(encodedBytes[56], encodedBytes[52], 52), (new StringBuilder(decodeString(encodedBytes[9], 69, 37))).append(jsonObject).toString());
        AdMatch adMatch = new AdMatch();
        try {
            // The type key is built twice with identical arguments; if one call changes and the
            // other does not, the test and the read would use different keys. While seed stays
            // 128, seed >>> 2 is 32.
            if(!jsonObject.isNull(decodeString(encodedBytes[29], seed >>> 2 , encodedBytes[29])))
                adMatch.setType(EMatchType.NO_MATCH.parseString(jsonObject.getString(decodeString(encodedBytes[29], seed >>> 2 , encodedBytes[29]))));
            if(!jsonObject.isNull(decodeString(encodedBytes[19], encodedBytes[16] - 1, encodedBytes[27])))
                adMatch.setBrand(jsonObject.getString(decodeString(encodedBytes[19], encodedBytes[16] - 1, encodedBytes[27])));
            if(!jsonObject.isNull(decodeString(encodedBytes[21], encodedBytes[71], encodedBytes[21])))
                adMatch.setUrl(jsonObject.getString(decodeString(encodedBytes[21], encodedBytes[71], encodedBytes[21])));
            if(!jsonObject.isNull(decodeString(encodedBytes[19], encodedBytes[18], encodedBytes[52])))
                adMatch.setPoster(jsonObject.getString(decodeString(encodedBytes[19], encodedBytes[18], encodedBytes[52])));
            if(!jsonObject.isNull(decodeString(encodedBytes[14], encodedBytes[21], encodedBytes[71])))
                adMatch.setCategory(jsonObject.getString(decodeString(encodedBytes[14], encodedBytes[21], encodedBytes[71])));
            if(!jsonObject.isNull(decodeString(encodedBytes[29], encodedBytes[45], encodedBytes[52])))
                adMatch.setIabc(jsonObject.getString(decodeString(encodedBytes[29], encodedBytes[45], encodedBytes[52])));
            if(!jsonObject.isNull(decodeString(encodedBytes[19], encodedBytes[49], encodedBytes[52])))
                adMatch.setIabsc(jsonObject.getString(decodeString(encodedBytes[19], encodedBytes[49], encodedBytes[52])));
        }
        catch(Exception exception) {
            final String tag = decodeString(encodedBytes[56], encodedBytes[52], 52);
            final StringBuilder message = new StringBuilder(decodeString(1 + encodedBytes[45], encodedBytes[15], encodedBytes[15] & 244));
            final StringWriter writer = new StringWriter();
            // printStackTrace into a StringWriter turns the whole trace into text that can be
            // appended to the error message.
            exception.printStackTrace(new PrintWriter(writer));
            Logger.error(tag, message.append(writer.toString()).toString());
            // Setting null here lets the single return below report the failure.
            adMatch = null;
        }
        return adMatch;
    }

    // Rebuilds an obfuscated string from the encoded byte table.
    private static String decodeString(final int i, final int j, final int k) {
        int value = 117 - k;
        final byte bytes[] = new byte[i + 3];
        int position = 72 - j;
        int index = 0;
        do {
            position++;
            final int next = index + 1;
            bytes[index] = (byte)value;
            if(next == bytes.length)
                return new String(bytes, 0).intern();
            index = next;
            value = (value - (encodedBytes[position] - 4));
        } while(true);
    }

    private static final byte[] encodedBytes = {};
    /**
     * This field is private and never reassigned in this class, so seed >>> 2 always evaluates to
     * 32.
     */
    private static int seed = 128;
}
