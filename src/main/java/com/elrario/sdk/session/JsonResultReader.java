/*
 * Reads length-prefixed JSON frames from a session's server connection on its own thread and sorts
 * each message by which keys it contains. It counts matches and alerts in the shared SessionStats
 * and broadcasts results. A message that has neither the result key nor the second marker key is
 * the final one: its result is broadcast, the connection is terminated and isFinished becomes
 * true, so ThreadManager.terminateFinished can terminate the reader. begin starts the thread only
 * from state 0, cancel sets state 3, and the catch blocks turn the exception type and state into a
 * FailureType.
 */
package com.elrario.sdk.session;

import android.text.TextUtils;

import com.elrario.sdk.FailureType;
import com.elrario.sdk.SessionType;
import com.elrario.sdk.json.SessionBroadcaster;
import com.elrario.sdk.log.Logger;
import com.elrario.sdk.model.CampaignEntry;
import com.elrario.sdk.parser.MatchProvider;
import com.elrario.sdk.session.ThreadManager.ManagedThread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;

import org.json.JSONObject;

/**
 * Thread that handles the reception of JSON results in a listening session.
 * 
 * @see ConnectionThread
 */
public final class JsonResultReader extends Thread implements ManagedThread {
	private static final byte[] encodedStrings = {};
	/**
	 * Beyond the values noted, 2 means stopped and 3 means cancelled; the loop in run continues
	 * only in state 1.
	 */
	private int state = 0; // 0 = init, 1 = running

	private ConnectionThread connection = null;
	private CampaignEntry config = null;
	private SessionType sessionType = null;
	private SessionStats stats = null;

	/**
	 * These fields hold the values parsed from the current message; each frame overwrites them,
	 * and they are read only within that same loop pass.
	 */
	private int resultCode = 0;
	private int sequence = 0;
	private long timestamp = 0;
	private int elapsedSeconds = 0;

	private boolean noResult = false;

	/**
	 * Set once the final message has been handled, and reported by isFinished.
	 */
	private boolean finished = false;

	/**
	 * Creates a new instance.
	 * 
	 * @param connection connection to the server
	 * @param sessionType type of the session on which this receiver operates
	 * @param stats stats object in which results are counted
	 */
	public JsonResultReader(final ConnectionThread connection, final SessionType sessionType, final SessionStats stats) {
		super(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]));
		this.connection = connection;
		this.config = connection.getConfig();
		this.sessionType = sessionType;
		this.stats = stats;

		Logger.infoIfEnabled(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]),
				describeSession() + decodeString(encodedStrings[33], encodedStrings[24], -encodedStrings[58]));
	}

	@Override
	public void begin() {
		if (this.state == 0) {
			this.state = 1;
			this.start();
		}
	}

	@Override
	public void run() {
		DataInputStream is = connection.getInput();

		try {
			while (state == 1) {
				// readShort is signed, so a length above 32767 comes out negative. Any length of 0
				// or less makes the buffer size negative, and the resulting exception is reported
				// as SERVER_ERROR.
				int len = is.readShort();

				int type = is.readByte();
				// The length includes this type byte, which must be 3; any other type throws and
				// is reported as SERVER_ERROR.
				if (type != 3) {
					throw new Exception(decodeString(55, 100, encodedStrings[39]));
				}

				byte[] buf = new byte[len - 1];

				is.readFully(buf);
				String text = new String(buf);

				Logger.infoIfEnabled(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]),
						describeSession() + decodeString(encodedStrings[33], encodedStrings[3], encodedStrings[21] + 1) + text);

				// Text that is not valid JSON throws JSONException, which the last catch reports
				// as SERVER_ERROR.
				JSONObject json = new JSONObject(text);
				// When the result key is present, the code, sequence, timestamp and elapsed
				// seconds all come from the message, and a missing one throws.
				if (json.has(decodeString(encodedStrings[75] - 1, encodedStrings[75] - 2, 30))) {
					this.noResult = false;
					this.resultCode = json.getInt(decodeString(encodedStrings[75] - 1, encodedStrings[75] - 2, 30));
					this.sequence = json.getInt(decodeString(73, 89, 30));
					this.timestamp = json.getLong(decodeString(84, 127, 30));
					this.elapsedSeconds = json.getInt(decodeString(-encodedStrings[70], 89, 30));
				} else {
					this.noResult = true;
					// Without the result key, a message with the second marker key gets resultCode
					// 1. Otherwise it gets resultCode 0 with the sequence read from the message.
					// Both cases use the current time as timestamp and zero elapsed seconds.
					if (json.has(decodeString(encodedStrings[75] - 1, encodedStrings[33], -encodedStrings[104]))) {
						this.resultCode = 1;
						this.sequence = 0;
						this.timestamp = System.currentTimeMillis();
						this.elapsedSeconds = 0;
					} else {
						this.resultCode = 0;
						this.sequence = json.getInt(decodeString(73, -encodedStrings[7], 29));
						this.timestamp = System.currentTimeMillis();
						this.elapsedSeconds = 0;
					}
				}

				// noResult with code 0 is the final message; noResult with code 1 goes to the else
				// branch and is ignored there because its code is not 0.
				if (this.noResult && this.resultCode == 0) {
					// deliver the final result, then close the connection
					if (this.config.enabled) {
						this.stats.incrementMatchCount();

						MatchProvider results = new MatchProvider(text);

						// broadcast result
						SessionBroadcaster.INSTANCE.dispatchMatch(sessionType, results);
						// State becomes 2 only when the campaign is enabled, so only then does the
						// loop stop after this frame.
						state = 2;

						Logger.infoIfEnabled(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]),
								describeSession() + decodeString(encodedStrings[33], encodedStrings[33] | 0x59, encodedStrings[21]));
					}

					// The connection is terminated and finished is set whether or not the result
					// was broadcast.
					this.connection.terminate();
					this.finished = true;
				} else {
					// Only code 0 is counted or broadcast; any other code from the result key is
					// read but not acted on.
					if (this.resultCode == 0) {
						if (this.config.flagged && this.config.code != null && !TextUtils.isEmpty(this.config.code)) {
							// For a flagged campaign with a code, the server's report response
							// replaces the received text, and that response is what gets parsed
							// and broadcast below.
							text = new SessionRequester().postReport(this.config, this.resultCode, this.sequence,
									this.timestamp, this.elapsedSeconds, this.sessionType);
						}

						if (this.config.enabled) {
							this.stats.incrementMatchCount();

							MatchProvider results = new MatchProvider(text);

							// broadcast result
							SessionBroadcaster.INSTANCE.dispatchMatch(sessionType, results);

							Logger.infoIfEnabled(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]),
									describeSession() + decodeString(encodedStrings[33], encodedStrings[33] | 0x42, encodedStrings[20]) + text);
						}

						// Alerts are counted apart from the enabled flag, so a flagged but
						// disabled campaign still raises the count.
						if (this.config.flagged) {
							this.stats.incrementAlertCount();
						}
					}
				}
			}
		} catch (SocketException e) {
			// SocketException must come before its parent IOException. Only a running reader
			// reports NETWORK_ERROR, and the connection is terminated either way.
			if (state == 1) {
				connection.fail(FailureType.NETWORK_ERROR);
			}

			this.connection.terminate();
		} catch (IOException e) {
			// After cancel, the failed read is reported as USER_CANCELLED; after terminate nothing
			// is reported or logged.
			if (state == 3) {
				// cancelled - no message
				connection.fail(FailureType.USER_CANCELLED);
			} else if (state == 1) {
				// closed by server or otherwise
				connection.fail(FailureType.NETWORK_ERROR);
				final StringWriter sw = new StringWriter();
				e.printStackTrace(new PrintWriter(sw));

				Logger.warn(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]),
						describeSession() + decodeString(encodedStrings[33], encodedStrings[33] | 0x24, encodedStrings[33]) + sw.toString());
			}
		} catch (Exception e) {
			// unknown error
			connection.fail(FailureType.SERVER_ERROR);

			// log exception
			final StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));

			Logger.warn(decodeString(-encodedStrings[83], -encodedStrings[83] | 0x4d, encodedStrings[21]),
					describeSession() + decodeString(encodedStrings[33], encodedStrings[74], encodedStrings[39]) + sw.toString());
		} finally {
			// Every exit path, including one after cancel, leaves state 2.
			state = 2;
		}
	}

	/**
	 * Builds the log prefix from the title and the session type name. It uses an empty name when
	 * sessionType is null and leaves out the title when config is null.
	 */
	private String describeSession() {
		String st = "";

		if (sessionType != null) {
			st = sessionType.name();
		}

		if (config != null) {
			return decodeString(59, -encodedStrings[7], -encodedStrings[7] - 5) + config.title
					+ decodeString(encodedStrings[33], encodedStrings[33] | 0x42, 30) + st + decodeString(61, 36, 30);
		} else {
			return decodeString(59, 125, 28) + st + decodeString(61, 36, 30);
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
		// True only after the final message, which lets ThreadManager.terminateFinished call
		// terminate on this reader.
		return this.finished;
	}

	/**
	 * Decodes an obfuscated string from the encoded string table.
	 */
	private static String decodeString(final int initial, final int secondary, final int tertiary) {
		final byte[] src = encodedStrings;
		// Builds 31 - tertiary bytes. The first byte is initial + 32, and each next byte is the
		// previous one minus the table entry read from index secondary + 4 onward.
		final byte[] chars = new byte[31 - tertiary];
		for (int index = initial + 32, srcIndex = secondary + 4, destIndex = 0;; destIndex++) {
			chars[destIndex] = (byte) index;
			if (destIndex + 1 == chars.length) break;
			index += -src[srcIndex++];
		}
		// The hibyte constructor with 0 maps each byte to a char from 0 to 255, and intern returns
		// the shared instance for equal text.
		return new String(chars, 0).intern();
	}
}
