/*
 * Holds a movie match: title, poster, type, elapsed time since start and segment number. It
 * implements the timed-result contract, whose elapsed time can be set after creation, while
 * package code fills the other fields through the protected setters. toString joins the fields
 * with labels produced by decode from the static decodeTable.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class MovieMatch implements ITimedMatchResult, Serializable {
    private static final long serialVersionUID = -4682650162018593482L;

    private static final byte[] decodeTable = {
            28, -20, 110, -36, -18, 78, -1, -15, -17, -46, 28, 1, -19, -10, -30, 14, 13, -23,
            -1, -78, 53, 19, -17, 5, -14, -13, -46, -18, 74, -7, -2, -5, -21, 7, -59, -18, 63, 1, -17, 9, -3, -5, -21,
            -7, -22, 15, -2, -14, -37, 38, -9, -8, -32, 27, -25, 11, -4, -61
    };


    private String title;
    private String poster;
    private EMatchType type;
    /**
     * The only field with a public setter, so it may change after the match is built.
     */
    private long elapsedTimeFromStart;
    private int segment;

    public String getTitle() {
        return title;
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

    @Override
    public int getSegment() {
        return segment;
    }

    @Override
    public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
        this.elapsedTimeFromStart = elapstedTimeFromStart;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // segment is not part of this text, and the elapsed time is appended as a plain number.
        sb.append(decode(48, 16, -decodeTable[8])).append(title).append(decode(31, 49, -decodeTable[51])).append(poster).
                append(decode(decodeTable[20]+1, decodeTable[20]+1 - 5, decodeTable[33]-1)).append(type).append(decode(-decodeTable[17], 49, -decodeTable[17])).
                append(elapsedTimeFromStart).append(decode(decodeTable[11]-1, decodeTable[11]-1, decodeTable[11]-1));
        return sb.toString();
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void setPoster(String poster) {
        this.poster = poster;
    }

    protected void setType(EMatchType type) {
        this.type = type;
    }

    protected void setSegment(int segment) {
        this.segment = segment;
    }


    /**
     * Builds decodeLength + 1 bytes starting from 93 - decodeSymbol; each next byte adds the table
     * entry at the key plus 6. The key starts at 58 - decodeOffset and is read before it is
     * incremented, so the first entry used is exactly that index. For example, decodeOffset 50 and
     * decodeLength 2 read entries 8 and 9. A decodeOffset above 58 gives a negative index and
     * throws.
     */
    private static String decode(int decodeOffset, int decodeSymbol, int decodeLength) {
        final int decodedDataLength = decodeLength+1;
        int decoderKey = 58 - decodeOffset;
        int offsetResult = 93 - decodeSymbol;
        byte[] decodedData = new byte[decodedDataLength];
        int decoderIndex = -1;
        int finalDecoderIndex = decodedDataLength - 1;
        while (true) {
            decoderIndex++;
            decodedData[decoderIndex] = (byte) offsetResult;
            if (finalDecoderIndex == decoderIndex) break;
            // As in the other classes, the cast keeps only the low 8 bits of this running sum.
            offsetResult = offsetResult + decodeTable[decoderKey] + 6;
            decoderKey++;
        }
        return new String(decodedData, 0).intern();
    }

}
