/*
 * Holds a music match: title, artist, year, version, album tags, album, music type, poster, type,
 * elapsed time and segment. Package code fills most fields through protected setters, while the
 * elapsed time has a public setter from the timed-result contract. toString builds a labelled line
 * of every field except segment. Each label comes from decode over the static decodeTable, so the
 * table and the indexes in toString depend on each other.
 */
package com.elrario.sdk.parser;

import java.io.Serializable;

public class MusicMatch implements ITimedMatchResult, Serializable {
    private static final long serialVersionUID = -1984680338340703037L;


    private static final byte[] decodeTable = {
            32, 31, -56, 62, -20, 78, -25, 5, -7, -18, -2, -9, -57, -20, 57, 3, -18, 11, -16,
            -33, 5, -2, 4, -62, -20, 57, 3, -18, 11, -16, -56, -20, 76, -3, -17, -19, -48, -20, 72, -9, -4, -7, -23, 5,
            -61, -20, 61, -1, -19, 7, -5, -7, -23, -9, -24, 13, -4, -16, -39, 36, -11, -10, -34, 25, -27, 9, -6, -63,
            -20, 69, 0, -10, -18, -14, -23, 29, -17, -19, -48, -20, 57, 9, -6, -19, 2, -7, -63, 32, -10, -18, -14, -30,
            12, 11, -25, -3, -80, 51, 17, -19, 3, -16, -15, -48, -20, 81, -28, -12, 9, -61
    };

    /**
     * Masked with several constants in toString to form decode arguments, so a different value
     * changes those labels.
     */
    private static int decodeSeed = 126;
    
    private String title;
    private String artist;
    private String year;
    private String version;
    private String albumTags;
    private String album;
    private String musicType;
    private String poster;
    private EMatchType type;
    private long elapsedTimeFromStart;
    private int segment;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getYear() {
        return year;
    }

    public String getVersion() {
        return version;
    }

    public String getAlbumTags() {
        return albumTags;
    }

    public String getAlbum() {
        return album;
    }

    public String getMusicType() {
        return musicType;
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

    /**
     * Public so the elapsed time can be updated after parsing, unlike the other fields, which only
     * the protected setters change.
     */
    @Override
    public void setElapstedTimeFromStart(long elapstedTimeFromStart) {
        this.elapsedTimeFromStart = elapstedTimeFromStart;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Every label after the first passes 49 as the first decode argument, so all of them start
        // from the same first byte value of 44; only the key and length arguments differ.
        sb.append(decode(-decodeTable[18], -decodeTable[18] | 0x42, -decodeTable[66])).append(title)
          .append(decode(49, 0x1CB & decodeSeed, -decodeTable[102]))
          .append(artist)
          .append(decode(49, 99,  decodeTable[98])).append(year)
          .append(decode(49, decodeTable[47],  -decodeTable[73])).append(version)
          .append(decode(49, 8 & decodeSeed,  decodeTable[92])).append(albumTags)
          .append(decode(49, -decodeTable[35], -decodeTable[18])).append(album)
          .append(decode(49, -decodeTable[67],  decodeTable[92])).append(musicType)
          .append(decode(49, decodeTable[0], -decodeTable[102])).append(poster)
          .append(decode(49, 0x1B & decodeSeed,  decodeTable[98])).append(type)
          .append(decode(49, 0xA8 & decodeSeed,  decodeTable[70])).append(elapsedTimeFromStart).append(decode(decodeTable[70], decodeTable[70] | 0x4A, -decodeTable[42]));
        return sb.toString();
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected void setArtist(String artist) {
        this.artist = artist;
    }

    protected void setYear(String year) {
        this.year = year;
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    protected void setAlbumTags(String albumTags) {
        this.albumTags = albumTags;
    }

    protected void setAlbum(String album) {
        this.album = album;
    }

    protected void setMusicType(String musicType) {
        this.musicType = musicType;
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
     * Here the third argument shrinks the output: the array holds 24 - decodedDataLength bytes.
     * The first byte is 93 - decodeSymbol, and each later one adds the table entry at the key plus
     * 8. The key starts at decodeOffset + 4 and is incremented before reading. For example,
     * decodeOffset 0 and decodedDataLength 20 give 4 bytes using entries 5, 6 and 7. A value of 24
     * or more leaves no room for the first write and throws.
     */
    private static String decode( int decodeSymbol,int decodeOffset,int decodedDataLength) {
        int offsetResult = 93 - decodeSymbol;
        byte[] decodedData = new byte[24 - decodedDataLength];
        int decoderIndex = -1;
        int decoderKey = decodeOffset + 4;
        int finalIndex = decodedData.length - 1;
        while (true) {
            decoderIndex++;
            decoderKey++;
            decodedData[decoderIndex] = (byte) offsetResult;
            if (finalIndex == decoderIndex) break;
            offsetResult = offsetResult + decodeTable[decoderKey] + 8;
        }
        // Bytes map to chars of equal unsigned value, and intern returns the pooled instance.
        return (new String(decodedData, 0).intern());
    }
}
