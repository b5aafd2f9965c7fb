package com.elrario.sdk.session;

import com.elrario.sdk.FailureType;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to keep track of recognition results over a given session. This
 * information can then be queried later.
 */
public final class SessionStats {
	private int matchCount = 0;
	private int alertCount = 0;
	private ArrayList<FailureType> failures = new ArrayList<FailureType>();

	public void incrementMatchCount() {
		matchCount++;
	}

	public void incrementAlertCount() {
		alertCount++;
	}

	public void addFailure(final FailureType failure) {
		failures.add(failure);
	}

	public int getMatchCount() {
		return matchCount;
	}

	public int getAlertCount() {
		return alertCount;
	}

	public List<FailureType> getFailures() {
		return failures;
	}
}
