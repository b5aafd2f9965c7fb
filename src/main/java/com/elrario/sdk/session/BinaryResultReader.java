/*
 * Reads length-prefixed result frames from a session's server connection on its own thread. It
 * counts each frame in the shared SessionStats, shifts each match's elapsed time by how long ago
 * its segment was sent, and broadcasts the match. The caller sets the offset and segment times,
 * then calls begin, and run loops while state is 1. cancel and terminate only change state
 * (terminate also terminates the connection), so a read already waiting is not stopped by them.
 * When the stream fails, the exception type together with the current state decides which
 * FailureType the ConnectionThread receives.
 */
package com.elrario.sdk.session;

import android.text.TextUtils;

import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.parser.EMatchType;
import com.elrario.sdk.parser.MatchProvider;
import com.elrario.sdk.parser.ITimedMatchResult;
import com.elrario.sdk.session.ThreadManager.ManagedThread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * Thread that handles the reception of binary results in a listening session.
 * 
 * @see ConnectionThread
 */
public final class BinaryResultReader extends Thread implements ManagedThread {
	private static final byte[] encodedStrings = {};
	private static int seed = 14;

	/**
	 * Beyond the two values noted, 2 means run has ended or terminate was called and 3 means
	 * cancel was called. The IOException handler reads 3 to report a user cancel instead of a
	 * network error.
	 */
	private int state = 0; // 0 = init, 1 = running

	private ConnectionThread connection = null;
	private CampaignEntry config = null;
	private SessionType sessionType = null;
	private SessionStats stats = null;
	/**
	 * Seconds added to every adjusted match time; adjustTiming multiplies it by 1000, and it stays
	 * zero until setOffsetSeconds is called.
	 */
	private int offsetSeconds;
	private boolean ready = false;

	/**
	 * Send time per segment number, looked up by a match's segment in adjustTiming. Each value is
	 * subtracted from System.currentTimeMillis, so it must be on that clock. setSegmentTimes
	 * stores the caller's map reference instead of this one, and a null map is handled there.
	 */
	private Map<Integer, Long> segmentTimes = new HashMap<Integer, Long>();

	/**
	 * Creates a new instance.
	 * 
	 * @param connection connection to the server
	 * @param sessionType type of the session on which this receiver operates
	 * @param stats stats object in which results are counted
	 */
	public BinaryResultReader(final ConnectionThread connection, final SessionType sessionType, final SessionStats stats) {
		super(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]));
		this.connection = connection;
		// The campaign settings are fetched once, and run and describeSession read the flags and
		// title from this reference for every frame.
		this.config = connection.getConfig();
		this.sessionType = sessionType;
		this.stats = stats;

		Logger.infoIfEnabled(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
				describeSession() + decodeString(60, encodedStrings[132] + 1, 61));
	}

	public void setOffsetSeconds(int offsetSeconds) {
		this.offsetSeconds = offsetSeconds;
	}

	public void setSegmentTimes(Map<Integer, Long> segmentTimes) {
		this.segmentTimes = segmentTimes;
	}

	@Override
	public void begin() {
		// Only the first call starts the thread; any later call, including one after cancel or
		// terminate, finds state not 0 and does nothing.
		if (this.state == 0) {
			this.state = 1;
			this.start();
		}
	}

	@Override
	public void run() {
		DataInputStream is = connection.getInput();

		try {
			// Each pass reads one frame, and state is checked only between frames, so cancel or
			// terminate takes effect at the next frame boundary or when a read fails.
			while (state == 1) {
				// two-byte unsigned big-endian length, including the type byte
				long size = (long) ((is.readByte() & 0xff) << 8) + (is.readByte() & 0xff);

				// Any type other than 1 throws a plain Exception, which the last catch reports as
				// SERVER_ERROR. Example: header bytes 0x01 0x05 give size 261, so the type byte is
				// followed by 260 payload bytes.
				int type = is.readByte();
				if (type != 1) {
					throw new Exception(decodeString(217, encodedStrings[64], encodedStrings[19]));
				}

				String text = null;
				// A size of 0 or 1 carries no payload, so text stays null and nothing is posted,
				// counted or broadcast for this frame.
				if (size <= 1) {
					Logger.infoIfEnabled(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
							describeSession() + decodeString(encodedStrings[52], encodedStrings[52] & 0x27, 61));
				} else {
					byte[] buf = new byte[(int) size - 1];
					is.readFully(buf);
					// The payload is decoded with the platform default charset.
					text = new String(buf);
					Logger.infoIfEnabled(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]), text);

					// A flagged campaign with a non-empty code also posts the raw payload as a
					// session start, and this happens even when the campaign is not enabled.
					if (this.config.flagged && this.config.code != null && !TextUtils.isEmpty(this.config.code)) {
						new SessionRequester().postSessionStart(config, text, sessionType);
					}
				}

				if (text != null) {
					if (config.enabled) {
						stats.incrementMatchCount();

						Logger.infoIfEnabled(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
								describeSession() + decodeString(242, -encodedStrings[5], 61) + text);

						// Timing is adjusted before dispatch, so listeners receive the shifted
						// elapsed time.
						MatchProvider results = adjustTiming(new MatchProvider(text));

						// broadcast result
						SessionBroadcaster.INSTANCE.dispatchMatch(sessionType, results);

						Logger.infoIfEnabled(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
								describeSession() + decodeString(193, encodedStrings[1], encodedStrings[1] | 0x18) + results.toString());
					}

					// Alerts are counted apart from the enabled flag, so a flagged but disabled
					// campaign still raises the alert count.
					if (config.flagged) {
						stats.incrementAlertCount();
					}
				}
			}
		} catch (SocketException e) {
			// SocketException is caught before its parent IOException. Only a running reader
			// reports NETWORK_ERROR; after cancel or terminate the socket error is silent, and the
			// connection is terminated in every case.
			if (state == 1) {
				connection.fail(FailureType.NETWORK_ERROR);
			}

			this.connection.terminate();
		} catch (IOException e) {
			// State 3 means cancel came first, so the closed stream is reported as USER_CANCELLED;
			// in state 2 (after terminate) nothing is reported or logged.
			if (state == 3) {
				// cancelled - no message
				connection.fail(FailureType.USER_CANCELLED);
			} else if (state == 1) {
				// closed by server or otherwise
				connection.fail(FailureType.NETWORK_ERROR);
				final StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));

				Logger.warn(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
						describeSession() + decodeString(146, encodedStrings[29], encodedStrings[29] | 0x29) + sw.toString());
			}
		} catch (Exception e) {
			// unknown error
			connection.fail(FailureType.SERVER_ERROR);

			// log exception
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));

			Logger.warn(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
					describeSession() + decodeString(112, encodedStrings[64], encodedStrings[64] | 0x24) + sw.toString());
		} finally {
			// Every exit path, including one after cancel, leaves state 2.
			state = 2;
		}
	}

	/**
	 * Builds the log prefix from the campaign title and the session type name. It uses an empty
	 * name when sessionType is null and leaves out the title when config is null.
	 */
	private String describeSession() {
		String st = "";

		if (sessionType != null) {
			st = sessionType.name();
		}

		if (config != null) {
			return decodeString(137, 50, encodedStrings[10]) + config.title + decodeString(176, 50, 61) + st
					+ decodeString(137, 50, encodedStrings[11]);
		} else {
			return decodeString(258, -encodedStrings[66], encodedStrings[10]) + st + decodeString(137, 50, encodedStrings[11]);
		}
	}

	@Override
	public void terminate() {
		state = 2;
		connection.terminate();
	}

	@Override
	public void cancel() {
		state = 3;
	}

	@Override
	public boolean isFinished() {
		// Always false, so ThreadManager.terminateFinished never terminates this reader; it stops
		// through terminate, cancel or a stream failure.
		return false;
	}

	/**
	 * Shifts the elapsed time of the match by the time passed since its segment was sent.
	 */
	private MatchProvider adjustTiming(MatchProvider matchProvider) {
		try {
			// Only MUSIC, MOVIES and TVSERIES give a timed result; any other type leaves result
			// null, and the provider is returned without change.
			EMatchType matchType = matchProvider.getLastResultType();
			ITimedMatchResult result = null;
			switch (matchType) {
				case MUSIC:
					result = matchProvider.getMusicMatch();
					break;
				case MOVIES:
					result = matchProvider.getMovieMatch();
					break;
				case TVSERIES:
					result = matchProvider.getTvSeriesMatch();
					break;
				default:
					break;
			}

			if (result != null) {
				int value = result.getSegment();

				// Worked example: a segment sent at 10,000 ms with the clock now at 12,500 ms
				// gives actualMillis 2,500. An elapsed time of 4,000 ms with offsetSeconds 30
				// gives runMillis 34,000, so the stored time becomes 36,500.
				if (segmentTimes != null && segmentTimes.containsKey(value)) {
					long actualMillis = System.currentTimeMillis() - segmentTimes.get(result.getSegment());
					long runMillis = result.getElapstedTimeFromStart() + offsetSeconds * 1000;
					long millis = actualMillis + runMillis;

					result.setElapstedTimeFromStart(millis);
					// The adjusted result is handed back to the provider with modifyResult before
					// the provider is returned.
					matchProvider.modifyResult(result);

					Logger.infoIfEnabled(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
							decodeString(encodedStrings[203], encodedStrings[97] + 1, encodedStrings[64]) + result.getElapstedTimeFromStart()
									+ decodeString(176, 33, 61) + millis
									+ decodeString(137, encodedStrings[63], encodedStrings[63] | 0x14) + value);
				} else {
					// With no map, or no entry for this segment, only the segment number and the
					// whole map are logged, and the elapsed time stays as received.
					Logger.warn(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
							decodeString(seed | 0xc0, 39, encodedStrings[29]) + value
									+ decodeString(seed | 0x51, 33, encodedStrings[115] - 1) + segmentTimes);
				}
			}
		} catch (Exception e) {
			// log exception
			final StringWriter sw = new StringWriter();
			// Any failure during adjustment is logged with its stack trace, and the provider is
			// still returned, so the broadcast in run goes ahead.
			e.printStackTrace(new PrintWriter(sw));

			Logger.warn(decodeString(85, encodedStrings[63] - 1, encodedStrings[25]),
					decodeString(encodedStrings[34], encodedStrings[11], encodedStrings[14]) + sw.toString());
		}
		return matchProvider;
	}

	/**
	 * Decodes an obfuscated string from the encoded string table.
	 */
	private static String decodeString(final int initial, final int secondary, final int tertiary) {
		// Builds 51 - secondary bytes. The first byte is 93 - tertiary, and each next byte is the
		// previous one minus the next table entry minus one, reading the table from index initial
		// + 5.
		final byte[] src = encodedStrings;
		final byte[] chars = new byte[51 - secondary];
		for (int index = 93 - tertiary, srcIndex = initial + 4, destIndex = 0;; destIndex++) {
			chars[destIndex] = (byte) index;
			if (destIndex + 1 == chars.length) break;
			index -= src[++srcIndex] + 1;
		}
		// The hibyte constructor with 0 turns each byte into one char from 0 to 255, and intern
		// returns the shared instance for equal text.
		return new String(chars, 0).intern();
	}
}
