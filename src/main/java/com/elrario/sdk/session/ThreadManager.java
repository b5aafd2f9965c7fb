package com.elrario.sdk.session;

import com.elrario.sdk.log.Logger;

import java.util.ArrayList;

/**
 * Class to manage threads created and terminated during a listening session.
 */
public final class ThreadManager {
	private static final byte[] encodedStrings = {};
	private ArrayList<ManagedThread> listeners = new ArrayList<ManagedThread>();
	private boolean closed = false;

	/**
	 * Add additional thread to list of managed threads.
	 * 
	 * @param t thread to add
	 */
	public void addListener(final ManagedThread t) {
		listeners.add(t);
	}

	/**
	 * Start all the added threads.
	 */
	public void beginAll() {
		for (ManagedThread t : listeners) {
			try {
				if (!closed) {
					t.begin();
				} else {
					return;
				}
			} catch (Exception e) {
				Logger.error(decodeString(25, encodedStrings[29], 33).intern(), e);
			}
		}

		Logger.infoIfEnabled(decodeString(25, encodedStrings[29], 33).intern(),
				decodeString(encodedStrings[13], encodedStrings[18], encodedStrings[23] - 1).intern());
	}

	/**
	 * Cancel or terminate each thread being managed.
	 * 
	 * @param cancel whether to cancel the thread (true will cancel, false will terminate)
	 */
	public synchronized void shutdown(final boolean cancel) {
		if (!closed) {
			closed = true;
			for (ManagedThread t : listeners) {
				try {
					if (cancel) {
						t.cancel();
					} else {
						t.terminate();
					}
					((Thread) t).interrupt();
				} catch (Exception e) {
					Logger.error(decodeString(25, encodedStrings[29], 33).intern(), e);
				}
			}

			listeners = new ArrayList<ManagedThread>();
			Logger.infoIfEnabled(decodeString(25, encodedStrings[29], 33).intern(),
					decodeString(encodedStrings[25], encodedStrings[19], encodedStrings[23] - 1).intern());
		}
	}

	/**
	 * Terminate each thread that reports itself as finished.
	 */
	public synchronized void terminateFinished() {
		for (ManagedThread t : listeners) {
			try {
				if (t.isFinished()) {
					t.terminate();
				}
			} catch (Exception e) {
				Logger.error(decodeString(25, encodedStrings[29], 33).intern(), e);
			}
		}

		Logger.infoIfEnabled(decodeString(25, encodedStrings[29], 33).intern(),
				decodeString(encodedStrings[17], encodedStrings[23] - 1, encodedStrings[34]).intern());
	}

	/**
	 * Interface to define a managed thread.
	 */
	public interface ManagedThread {
		/**
		 * Start the thread's execution.
		 */
		void begin();

		/**
		 * Terminate the thread.
		 */
		void terminate();

		/**
		 * Cancel the thread.
		 */
		void cancel();

		boolean isFinished();
	}

	/**
	 * Decodes an obfuscated string from the encoded string table.
	 */
	private static String decodeString(final int initial, final int secondary, final int tertiary) {
		final byte[] src = encodedStrings;
		final byte[] chars = new byte[14 - secondary];
		for (int index = 115 - tertiary, srcIndex = initial + 4, destIndex = 0;; destIndex++) {
			chars[destIndex] = (byte) index;
			if (destIndex + 1 == chars.length) break;
			index += src[++srcIndex] - 3;
		}
		return new String(chars, 0);
	}
}
