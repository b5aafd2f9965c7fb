/*
 * Extends IMatchResult with a readable and writable offset from the start, plus a read-only
 * segment number.
 */
package com.elrario.sdk.parser;

public interface ITimedMatchResult extends IMatchResult {
	
	long getElapstedTimeFromStart();
	
	int getSegment();
	
	void setElapstedTimeFromStart(long elapstedTimeFromStart);
	
}
