/*
 * Common contract for every match result: reporting its match type.
 */
package com.elrario.sdk.parser;

public interface IMatchResult {
	/**
	 * 
	 * @return the match type, e.g. MUSIC, TVSERIES, MOVIES, AD, TVLIVE or DVR.
	 */
	public EMatchType getType();

}
