/*
 * Holds one live TV match: channel, program title, start and stop times, image, genre, match type
 * and an optional Topic list. Getters are public but setters are protected, so only code in this
 * package or in subclasses can fill an instance. toString joins each field after a label built by
 * decodeString. The class is Serializable with a fixed serialVersionUID.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

public class TvLiveMatch implements IMatchResult, Serializable {
	
	/**
	 * A fixed serialVersionUID keeps older serialized instances readable while the fields stay
	 * compatible. Changing the value makes such data fail to deserialize.
	 */
	private static final long serialVersionUID = 465403711389369301L;
	
	private String channel;
	/**
	 * Program title that is currently live on this channel
	 */
	private String title;
	/**
	 * the time when the program started
	 */
	private String onAirTimeStart;
	/**
	 * the time when the program stops
	 */
	private String onAirTimeStop;
	/**
	 * Image of the currently live program
	 */
	private String programImage;
	/**
	 * Genre of the currently live program
	 */
	private String genre;
	
	private EMatchType type;
	
	/**
	 * This stays null until setTopics is called. getTopics returns this same reference, so callers
	 * share the stored list.
	 */
	private List<Topic> topics = null;
	
	public String getChannel() {
		return channel;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getOnAirTimeStart() {
		return onAirTimeStart;
	}
	
	public String getOnAirTimeStop() {
		return onAirTimeStop;
	}
	
	public String getProgramImage() {
		return programImage;
	}
	
	public String getGenre() {
		return genre;
	}
	
	@Override
	public EMatchType getType() {
		return type;
	}
	
	public List<Topic> getTopics() {
		return topics;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		// Each field follows its own label from decodeString, and a last string closes the text.
		// StringBuilder.append prints a null field as null. The first label call passes j = 20, so
		// it builds a 21-byte string.
		sb.append(decodeString(-encodedBytes[20], 20, encodedBytes[2])).append(channel)
		  .append(decodeString(49, encodedBytes[65], encodedBytes[50])).append(title)
		  .append(decodeString(49, 16, 41)).append(onAirTimeStart)
		  .append(decodeString(49, encodedBytes[53], encodedBytes[5] - 1)).append(onAirTimeStop)
		  .append(decodeString(49, encodedBytes[68], -encodedBytes[36])).append(programImage)
		  .append(decodeString(49, encodedBytes[65], encodedBytes[22])).append(genre)
		  .append(decodeString(49, encodedBytes[24], encodedBytes[6])).append(type)
		  .append(decodeString(49, -encodedBytes[12], -encodedBytes[12] | 0x12)).append(topics)
		  .append(decodeString(encodedBytes[28], encodedBytes[28], encodedBytes[28] | 0x1a));
		return sb.toString();
	}
	
	protected void setChannel(String channel) {
		this.channel = channel;
	}
	
	protected void setTitle(String title) {
		this.title = title;
	}
	
	protected void setOnAirTimeStart(String onAirTimeStart) {
		this.onAirTimeStart = onAirTimeStart;
	}
	
	protected void setOnAirTimeStop(String onAirTimeStop) {
		this.onAirTimeStop = onAirTimeStop;
	}
	
	protected void setProgramImage(String programImage) {
		this.programImage = programImage;
	}
	
	protected void setGenre(String genre) {
		this.genre = genre;
	}
	
	protected void setType(EMatchType type) {
		this.type = type;
	}
	
	/**
	 * The caller's list is stored as given, so later changes to that list show up through
	 * getTopics.
	 */
	protected void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
	
	private static final byte[]encodedBytes={};

    // Rebuilds an obfuscated string from the encoded byte table.
    private static String decodeString(final int i, final int j, final int k) {
        int value = 93 - i;
        final byte bytes[] = new byte[j + 1];
        int index = -1;
        int position = k + 4;
        while (true) {
            index++;
            position++;
            bytes[index] = (byte)value;
            if (index == bytes.length - 1)
                return new String(bytes, 0).intern();
            value = value + encodedBytes[position] + 6;
        }
    }
}
