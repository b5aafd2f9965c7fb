/*
 * Builds a MovieMatch from a JSON object, filling type, title, poster, elapsed time and segment.
 * Elapsed time and segment arrive as strings and are converted through SdkUtils. Each key and log
 * text comes from decodeString, and the null test and the read for a field pass identical
 * arguments. A null input is logged and returns null; any exception while reading logs its stack
 * trace and also returns null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Logger;
import com.elrario.sdk.json.SdkUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

final class MovieMatchParser
{
	public static MovieMatch parseMovieMatch(final JSONObject jsonObject)
	{
	    Logger.infoIfEnabled(decodeString(39,encodedBytes[3],encodedBytes[22]), (new StringBuilder(decodeString(seed & 0x25 ,   seed & 0x3b, -encodedBytes[4]))).append(jsonObject).toString());
		// The log call above runs before this check, so a null input still produces a log line.
		if(jsonObject == null)
			return null;
		MovieMatch moviematch = new MovieMatch();
		try
	    {
	    
	        if(!jsonObject.isNull(decodeString(-encodedBytes[4] ,  encodedBytes[21] , encodedBytes[21])))
	            moviematch.setType(EMatchType.NO_MATCH.parseString(jsonObject.getString(decodeString(-encodedBytes[4] ,  encodedBytes[21] , encodedBytes[21]))));
	        if(!jsonObject.isNull(decodeString(encodedBytes[21] , encodedBytes[21]|6 , (encodedBytes[21]|6)-2)))
	            moviematch.setTitle(jsonObject.getString(decodeString(encodedBytes[21] , encodedBytes[21]|6 , (encodedBytes[21]|6)-2)));
	        // The value is read with getString and then converted by SdkUtils.parseLongOrDefault,
	        // not by getLong.
	        if(!jsonObject.isNull(decodeString(-encodedBytes[46] , encodedBytes[21] , encodedBytes[21])))
	            moviematch.setElapstedTimeFromStart(SdkUtils.parseLongOrDefault(jsonObject.getString(decodeString(-encodedBytes[46] , encodedBytes[21] , encodedBytes[21]))));
	        // seed is never reassigned in this class, so seed & 0x5 is 4 here. Likewise seed &
	        // 0x25 is 36, seed & 0x3b is 58, and seed & 0x18 is 24.
	        if(!jsonObject.isNull(decodeString(seed & 0x5 , encodedBytes[21] , encodedBytes[14])))
	            moviematch.setPoster(jsonObject.getString(decodeString(seed & 0x5 , encodedBytes[21] , encodedBytes[14])));
	        if(!jsonObject.isNull(decodeString(encodedBytes[29] , encodedBytes[19] , encodedBytes[19])))
	            moviematch.setSegment(SdkUtils.parseIntOrDefault(jsonObject.getString(decodeString(encodedBytes[29] , encodedBytes[19] , encodedBytes[19]))));
        }
	    catch(Exception exception)
	    {
	        final String tag = decodeString(39, encodedBytes[3], encodedBytes[22]);
	        final StringBuilder message = new StringBuilder(decodeString(-encodedBytes[17] , -encodedBytes[17] - 2 , seed & 0x18));
	        final StringWriter writer = new StringWriter();
	        exception.printStackTrace(new PrintWriter(writer));
	        Logger.error(tag, message.append(writer.toString()).toString());
	        return null;
	    }
	    return moviematch;
	}
	
	// Rebuilds an obfuscated string from the encoded byte table.
	private static String decodeString(final int i, final int j, final int k)
	{
		final int start = 116 - i;
		final byte table[] = encodedBytes;
		final byte bytes[] = new byte[k + 1];
		final int last = bytes.length - 1;
		int position = 61 - j;
		int value = start;
		int index = -1;
		do
		{
		final int current = index + 1;
		final int nextPosition = position + 1;
		bytes[current] = (byte)value;
		if (current == last)
		return new String(bytes, 0).intern();
		index = current;
		position = nextPosition;
		value -= table[nextPosition] - 4;
		} while (true);
	}
	
	private static final byte[] encodedBytes = {};
	private static int seed = 254;
}
