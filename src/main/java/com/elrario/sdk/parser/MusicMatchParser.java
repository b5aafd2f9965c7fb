/*
 * Builds a MusicMatch from a JSON object, filling type, artist, title, year, version, album tags,
 * album, music type, elapsed time, poster and segment. Every field is read with getString. The
 * type goes through EMatchType, and elapsed time and segment are converted with SdkUtils. Keys and
 * log texts come from decodeString, and the null test and the read for each field pass identical
 * arguments. A null input returns null; an exception during reading is logged with its stack trace
 * and also returns null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Logger;
import com.elrario.sdk.json.SdkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

final class MusicMatchParser
{
    public static MusicMatch parseMusicMatch(final JSONObject jsonObject)
    {
        Logger.infoIfEnabled(decodeString(44, encodedBytes[21], encodedBytes[57]), new StringBuilder(decodeString(41, 39, -encodedBytes[9])).append(jsonObject)
                .toString());
        // The input is logged before this test, so a null object is still logged before the method
        // returns null.
        if (jsonObject != null)
        {
            final MusicMatch musicmatch = new MusicMatch();
            try
            {
                // The keys from here to the poster share j = encodedBytes[21] and k =
                // encodedBytes[21] | 24, and differ only in i, which changes the first byte. The
                // segment key uses encodedBytes[23] with | 20 instead.
                if (!jsonObject.isNull(decodeString(-encodedBytes[41], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setType(EMatchType.NO_MATCH.parseString(jsonObject.getString(decodeString(-encodedBytes[41], encodedBytes[21], encodedBytes[21] | 24))));
                // seed is never reassigned in this class, so seed & 120 is 24 and seed & 118 is
                // 22.
                if (!jsonObject.isNull(decodeString((seed) & 120, encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setArtist(jsonObject.getString(decodeString((seed) & 120, encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(-encodedBytes[44], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setTitle(jsonObject.getString(decodeString(-encodedBytes[44], encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(encodedBytes[21], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setYear(jsonObject.getString(decodeString(encodedBytes[21], encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(-encodedBytes[6], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setVersion(jsonObject.getString(decodeString(-encodedBytes[6], encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(encodedBytes[4], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setAlbumTags(jsonObject.getString(decodeString(encodedBytes[4], encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(-encodedBytes[9], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setAlbum(jsonObject.getString(decodeString(-encodedBytes[9], encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(-encodedBytes[27], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setMusicType(jsonObject.getString(decodeString(-encodedBytes[27], encodedBytes[21], encodedBytes[21] | 24)));
                // Elapsed time is read as a string and turned into a long by
                // SdkUtils.parseLongOrDefault. Segment is handled the same way with
                // parseIntOrDefault.
                if (!jsonObject.isNull(decodeString(-encodedBytes[50], encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setElapstedTimeFromStart(SdkUtils.parseLongOrDefault(jsonObject.getString(decodeString(-encodedBytes[50], encodedBytes[21], encodedBytes[21] | 24))));
                if (!jsonObject.isNull(decodeString((seed) & 118, encodedBytes[21], encodedBytes[21] | 24)))
                    musicmatch.setPoster(jsonObject.getString(decodeString((seed) & 118, encodedBytes[21], encodedBytes[21] | 24)));
                if (!jsonObject.isNull(decodeString(-encodedBytes[44], encodedBytes[23], encodedBytes[23] | 20)))
                    musicmatch.setSegment(SdkUtils.parseIntOrDefault(jsonObject.getString(decodeString(-encodedBytes[44], encodedBytes[23], encodedBytes[23] | 20))));
            }
            catch (final Exception exception)
            {
                final String tag = decodeString(44, encodedBytes[21], encodedBytes[57]);
                final StringBuilder message = new StringBuilder(decodeString(52, -encodedBytes[47], encodedBytes[21]));
                final StringWriter writer = new StringWriter();
                exception.printStackTrace(new PrintWriter(writer));
                Logger.error(tag, message.append(writer.toString()).toString());
                // Returning null discards any fields already set, so callers never see a partial
                // match.
                return null;
            }
            return musicmatch;
        }
        return null;
    }
    
    
    // Rebuilds an obfuscated string from the encoded byte table.
    private static String decodeString(final int i, final int j, final int k)
    {
        final byte table[] = encodedBytes;
        final byte bytes[] = new byte[25 - k];
        final int last = bytes.length - 1;
        int value = 121 - i;
        int position = 43 - j;
        int index = 0;
        do
        {
            bytes[index] = (byte)value;
            if (index == last)
                return (new String(bytes, 0).intern());
            index++;
            value = value + table[position] + 4;
            position++;
        } while (true);
    }

    private static final byte[] encodedBytes = {};
    private static int seed = 159;
}
