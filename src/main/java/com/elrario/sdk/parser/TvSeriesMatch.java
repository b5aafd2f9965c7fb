/*
 * Holds one TV series match: series and episode titles, poster, match type, elapsed time, episode,
 * season and segment. Because it implements ITimedMatchResult, the elapsed-time setter is public
 * while every other setter is protected, for this package and subclasses. toString prints labeled
 * fields using labels built by decodeString. The class is Serializable with a fixed
 * serialVersionUID.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class TvSeriesMatch implements ITimedMatchResult, Serializable {
	
	private static final long serialVersionUID = -4447333370256506363L;
	
	private String serieTitle;
	private String episodeTitle;
	private String poster;
	private EMatchType type;
	/**
	 * This is 0 until setElapstedTimeFromStart is called, which is the only method that writes it.
	 */
	private long elapsedTimeFromStart;
	/**
	 * The int fields default to 0, so an episode, season or segment that was never set reads the
	 * same as an explicit 0.
	 */
	private int episode;
	private int season;
	private int segment;
	
	public String getSerieTitle() {
		return serieTitle;
	}
	
	public String getEpisodeTitle() {
		return episodeTitle;
	}
	
	public String getPoster() {
		return poster;
	}
	
	@Override
	public EMatchType getType() {
		return type;
	}
	
	@Override
	public long getElapstedTimeFromStart() {
		return elapsedTimeFromStart;
	}
	
	public int getEpisode() {
		return episode;
	}
	
	public int getSeason() {
		return season;
	}
	
	@Override
	public int getSegment() {
		return segment;
	}
	
	@Override
	public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
		// No this. is needed because the parameter name differs from the field name.
		elapsedTimeFromStart = elapstedTimeFromStart;
	}
	
	@Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // mask is never reassigned in this class, so mask & 124 is 16. The calls that pass k = 49
        // all start from the same first byte.
        sb.append(decodeString(encodedBytes[45] - 1, encodedBytes[15], encodedBytes[47])).append(serieTitle)
          .append(decodeString(encodedBytes[63], 70, 49)).append(episodeTitle)
          .append(decodeString(-encodedBytes[33], 30, 49)).append(poster)
          .append(decodeString(encodedBytes[18] + 1, encodedBytes[18] + 6, 49)).append(type)
          .append(decodeString(-encodedBytes[38], encodedBytes[57], 49)).append(elapsedTimeFromStart)
          .append(decodeString(mask & 124, -encodedBytes[65], -encodedBytes[65] & 243)).append(episode)
          .append(decodeString(-encodedBytes[33], 84, 49)).append(season)
          .append(decodeString(-encodedBytes[62], -encodedBytes[65], encodedBytes[45] - 1));
        return sb.toString();
    }
	
	protected void setSerieTitle(String serieTitle) {
		this.serieTitle = serieTitle;
	}
	
	protected void setEpisodeTitle(String episodeTitle) {
		this.episodeTitle = episodeTitle;
	}
	
	protected void setPoster(String poster) {
		this.poster = poster;
	}
	
	protected void setType(EMatchType type) {
		this.type = type;
	}
	
	protected void setEpisode(int episode) {
		this.episode = episode;
	}
	
	protected void setSeason(int season) {
		this.season = season;
	}
	
	protected void setSegment(int segment) {
		this.segment = segment;
	}
	
	// Rebuilds an obfuscated string from the encoded byte table.
	private static String decodeString(final int i, final int j, final int k) {
	    final byte bytes[] = new byte[26 - i];
	    int index = 0;
	    int position = j + 4;
	    int value = 93 - k;
	    while (true) {
	        position++;
	        bytes[index] = (byte)value;
	        if (index == bytes.length - 1)
	            return new String(bytes, 0).intern();
	        index++;
	        value = value + encodedBytes[position] + 6;
	    }
	}
	
	private static final byte[]encodedBytes = {};
	private static int mask = 146;
}
