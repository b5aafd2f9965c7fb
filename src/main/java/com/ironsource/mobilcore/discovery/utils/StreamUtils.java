/*
 * Reads an InputStream into a String line by line and closes the stream afterwards.
 */
package com.ironsource.mobilcore.discovery.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamUtils {

	public static String readStream(InputStream stream) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {

			while ((line = reader.readLine()) != null) {
				// Every line, including the last, ends with a newline. On IOException, the text
				// read so far is returned.
				sb.append(line + "\n");
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return sb.toString();
	}

}
