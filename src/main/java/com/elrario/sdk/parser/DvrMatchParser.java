/*
 * Builds a DVRMatch from a JSON object. It copies string fields for type, channel, title, start
 * and stop times, image and genre when they are present and non-null, then builds a Topic list
 * from an array field. Keys and log texts come from decodeString, and the null test and the read
 * for each field pass equal arguments so they reach the same key. An exception anywhere, including
 * a non-object array element, is logged with its stack trace and the method returns null.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.log.Logger;
import com.elrario.sdk.parser.model.Topic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DvrMatchParser {
	
	/**
	 * There is no explicit null check. A null jsonObject fails at the first isNull call inside the
	 * try, so it takes the logged-error path and returns null.
	 */
	public static DVRMatch parseDvrMatch(final JSONObject jsonObject) {
		Logger.infoIfEnabled(decodeString(encodedBytes[80], encodedBytes[62], encodedBytes[40]), (new StringBuilder(decodeString(encodedBytes[80], encodedBytes[8], encodedBytes[62]))).append(jsonObject).toString());
		DVRMatch dvrMatch = new DVRMatch();
		try {
			if(!jsonObject.isNull(decodeString(encodedBytes[40], encodedBytes[40]|61, (encodedBytes[40]|61)&240)))
				dvrMatch.setType(EMatchType.NO_MATCH.parseString(jsonObject.getString(decodeString(encodedBytes[40], encodedBytes[40]|61, (encodedBytes[40]|61)&240))));
			if(!jsonObject.isNull(decodeString(encodedBytes[6], encodedBytes[37], encodedBytes[0])))
				dvrMatch.setChannel(jsonObject.getString(decodeString(encodedBytes[6], encodedBytes[37], encodedBytes[0])));
			if(!jsonObject.isNull(decodeString(encodedBytes[6], encodedBytes[6]|52, 44)))
				dvrMatch.setTitle(jsonObject.getString(decodeString(encodedBytes[6], encodedBytes[6]|52, 44)));
			if(!jsonObject.isNull(decodeString(encodedBytes[48], encodedBytes[48]|76, -encodedBytes[36])))
				dvrMatch.setOnAirTimeStart(jsonObject.getString(decodeString(encodedBytes[48], encodedBytes[48]|76, -encodedBytes[36])));
			if(!jsonObject.isNull(decodeString(encodedBytes[40], encodedBytes[40]|81, -encodedBytes[36])))
				dvrMatch.setOnAirTimeStop(jsonObject.getString(decodeString(encodedBytes[40], encodedBytes[40]|81, -encodedBytes[36])));
			if(!jsonObject.isNull(decodeString(encodedBytes[48], seed&351, 37)))
				dvrMatch.setProgramImage(jsonObject.getString(decodeString(encodedBytes[48], seed&351, 37)));
			if(!jsonObject.isNull(decodeString(encodedBytes[48], seed&336, 35)))
				dvrMatch.setGenre(jsonObject.getString(decodeString(encodedBytes[48], seed&336, 35)));
			// Topics are read only when the value is a JSONArray. Any other type is skipped
			// without error, and setTopics is never called.
			if(!jsonObject.isNull(decodeString(encodedBytes[38], encodedBytes[50] - 1, encodedBytes[58] - 1)) && (jsonObject.get(decodeString(encodedBytes[38], encodedBytes[50] - 1, encodedBytes[58] - 1)) instanceof JSONArray)) {
				List<Topic> list = new ArrayList<Topic>();
				JSONArray jsonArray = jsonObject.getJSONArray(decodeString(encodedBytes[38], encodedBytes[50] - 1, encodedBytes[58] - 1));
				// getJSONObject throws for an element that is not an object. The catch then ends
				// the whole parse, and the list is lost along with the match.
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Topic topic = new Topic();
					// Name and time are each optional per element. A Topic with neither is still
					// added, so the list is as long as the array.
					if(!jsonObj.isNull(decodeString(encodedBytes[48], 84, encodedBytes[58] - 1)))
						topic.setName(jsonObj.getString(decodeString(encodedBytes[48], 84, encodedBytes[58] - 1)));
					if(!jsonObj.isNull(decodeString(encodedBytes[40], encodedBytes[40]|88, encodedBytes[58] - 1)))
						topic.setTime(jsonObj.getString(decodeString(encodedBytes[40], encodedBytes[40]|88, encodedBytes[58] - 1)));
					list.add(topic);
				}
				dvrMatch.setTopics(list);
			}
		}
		catch(Exception exception) {
			final String tag = decodeString(encodedBytes[80], encodedBytes[62], encodedBytes[40]);
			final StringBuilder message = new StringBuilder(decodeString(encodedBytes[22], encodedBytes[0], encodedBytes[48]));
			final StringWriter writer = new StringWriter();
			exception.printStackTrace(new PrintWriter(writer));
			Logger.error(tag, message.append(writer.toString()).toString());
			// Returning null here, not dvrMatch, means callers never receive a partly filled
			// match.
			return null;
		}
		return dvrMatch;
	}
	
	// Rebuilds an obfuscated string from the encoded byte table.
	private static String decodeString(final int i, final int j, final int k) {
	    final byte bytes[] = new byte[4 + i];
	    int value = k + 68;
	    int index = 0;
	    int position = j + 4;
	    do {
	        position++;
	        int current = index++;
	        bytes[current] = (byte)value;
	        if(index == bytes.length)
	            break;
	        value = (value - (encodedBytes[position] - 4));
	    } while(true);
	    return new String(bytes, 0).intern();
	}
	
	private static final byte[] encodedBytes = {};
	/**
	 * This field is never reassigned in this class, so seed & 351 is 68 and seed & 336 is 64 in
	 * the parse calls.
	 */
	private static int seed = 228;
}
