/*
 * Holds a DVR match: channel, title, air start and stop times as strings, program image, genre,
 * type and a list of Topic entries. Code in the package fills it through the protected setters,
 * and callers read it through the getters. toString joins every field to a label produced by
 * decode from the static decodeTable, so the table entries and the indexes used in toString depend
 * on each other.
 */
package com.elrario.sdk.parser;

import com.elrario.sdk.parser.model.Topic;

import java.io.Serializable;
import java.util.List;

public class DVRMatch implements IMatchResult, Serializable {
    private static final long serialVersionUID = -5203145581424567754L;


    /**
     * Read by every decode call in this class, both as index arguments in toString and as the
     * running deltas inside decode; changing an entry can shift both.
     */
    private static final byte[] decodeTable = {
            1, 76, 82, 47, 18, -78, 1, 15, 17, 46, -12, 10, 11, -14, -13, 23, 1, 78, -53, -2,
            1, 13, -7, 6, 15, -1, 53, 18, -65, 8, -3, 2, 19, 46, 18, -74, 4, 9, 14, -5, 23, -6, 42, -30, 18, 0, 8, 46,
            18, -78, 11, 5, 13, 12, -10, 60, 18, -78, 17, -5, 14, 13, 46, 18, -73, 7, 51, -34, -3, 36, -15, 2, 14, 24,
            -27, 25, -11, 4, 61, 18, -73, 7, 51, -34, -3, 36, -15, 2, 14, 24, -27, 11, 5, 57
    };

    private String channel;
    private String title;
    private String onAirTimeStart;
    private String onAirTimeStop;
    private String programImage;
    private String genre;
    private EMatchType type;
    /**
     * Null until setTopics runs. getTopics returns the stored reference itself, so callers see the
     * same list the match holds.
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
        StringBuilder sb = new StringBuilder();
        sb.append(decode(decodeTable[51], decodeTable[8], decodeTable[73])).append(channel)
                .append(decode(decodeTable[66], decodeTable[65], decodeTable[45])).append(title)
                .append(decode(decodeTable[93] + 1, 0x54 & decodeTable[93] + 1, decodeTable[45])).append(onAirTimeStart)
                .append(decode(-decodeTable[35], decodeTable[7], decodeTable[45])).append(onAirTimeStop)
                .append(decode(29, decodeTable[38], decodeTable[45])).append(programImage)
                .append(decode(decodeTable[15] - 1, decodeTable[65], decodeTable[45])).append(genre)
                .append(decode(decodeTable[25], decodeTable[23], decodeTable[45])).append(type)
                .append(decode(decodeTable[42] + 1, decodeTable[29], decodeTable[45])).append(topics)
                .append(decode(decodeTable[42] + 1, decodeTable[45], 0x31 | decodeTable[45]));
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

    protected void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    /**
     * Its parameter order differs from the decode methods of the other match classes, so argument
     * lists cannot be copied across classes. It builds decodeLength + 1 bytes; the first is
     * decodeSymbol + 44, and each later byte subtracts the table entry at the key from the
     * previous value and adds 6. The key starts at decodeOffset + 4 and is incremented before
     * reading. For example, decodeOffset 10 and decodeLength 3 give 4 bytes using entries 15, 16
     * and 17.
     */
    private static String decode(int decodeOffset, int decodeLength, int decodeSymbol) {
        byte[] decodedData = new byte[decodeLength + 1];
        final int lastIndex = decodedData.length - 1;
        int decoderKey = decodeOffset + 4;
        int offsetResult = decodeSymbol + 44;
        int decoderIndex = 0;
        while (true) {
            decoderKey++;
            decodedData[decoderIndex] = (byte) offsetResult;
            if (decoderIndex == lastIndex) break;
            decoderIndex++;
            offsetResult = offsetResult - decodeTable[decoderKey] + 6;
        }
        return new String(decodedData, 0).intern();
    }
}
