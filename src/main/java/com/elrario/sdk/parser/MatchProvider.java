/*
 * Turns a JSON response into one typed match result and exposes it through type-specific getters.
 * The constructor runs parseJson once. parseJson stores the raw text, then either walks an array
 * of match entries or reads a top-level type, and hands the object to the matching parser class.
 * The parse records the result and its type in two fields. The typed getters return the stored
 * result only when it is an instance of the requested class. modifyResult can replace it later,
 * and the JSON keys and log text come from decode over the static decodeTable.
 */
package com.elrario.sdk.parser;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

import com.elrario.sdk.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The Class MatchProvider returns match details.
 * </p>
 */
public class MatchProvider implements Serializable {
    private static final long serialVersionUID = -6744497791364899425L;


    /**
     * A crypt table used for the obfuscation
     */
    private static final byte[] decodeTable = {70, -78, -36, -59, 35, 12, -17, 11, -84, 78, -17, 15, -1, -12, 3, -9, -59, -16,
            48, 17, 12, 0, -11, 6, -57, 28, 49, -23, 0, 9, 2, -13, 4, -3, -80, 85, -17, -1, 1, -9, -71, 78, -17, 15, -1,
            -12, 3, -9, -47, -28, 3, -11, -13, 18, 17, -19, 3, -26, 32, -5, 5, -15, -7, -1, 11, -84, 57, 21, -15, 12, 0,
            -11, 6, -34, 35, -11, -13, -42, -14, 80, -15, 12, 0, -11, 6, -57, 18, 17, -19, 3, -24, 17, 12, 0, -11, 6,
            -38, 15, 15, -1, -16, 11, 32, -13, 3, -5, 1, 3, -9, -73, 80, -15, 12, 0, -11, 6, -60, -28, 5, -11, -2, 28,
            5, -18, 3, -9, -73, 82, -7, -81, 78, -17, 15, -1, -16, -71, 75, -14, 17, -19, 3, -74, 80, -15, 12, -5, -3,
            -3, 3, -16, -45, -28
    };

    /**
     * Shifted right by 2 to form the first decode argument of the log tag and several messages, so
     * changing it changes all of them.
     */
    private static int decodeSeed = 135;

    /**
     * Null until a parser fills it. Every typed getter inspects this one field, and each later
     * assignment replaces the earlier value.
     */
    private IMatchResult matchResult;
    /**
     * Set together with matchResult by each parse branch; it starts at NO_MATCH and modifyResult
     * never touches it.
     */
    private EMatchType lastResultType = EMatchType.NO_MATCH;
    private String rawJson;

    /**
     * Instantiates a new match provider.
     *
     * @param jsonString
     *            JSON data that should be parsed
     */
    public MatchProvider(String jsonString) {
        // All parsing happens here, so a failed parse still yields an instance: the failure is
        // logged and the result stays null.
        parseJson(jsonString);
    }

    /**
     * Gets the match music.
     *
     * @return the music match, or null
     */
    public MusicMatch getMusicMatch() {
        // All typed getters follow this pattern. They return null when nothing was parsed or when
        // the stored result is another class.
        return matchResult != null && matchResult instanceof MusicMatch ? (MusicMatch) matchResult : null;
    }

    /**
     * Gets the match movie.
     *
     * @return the movie match, or null
     */
    public MovieMatch getMovieMatch() {
        return matchResult != null && matchResult instanceof MovieMatch ? (MovieMatch) matchResult : null;
    }

    /**
     * Gets the match tv series.
     * 
     * @return the tv series match, or null
     */
    public TvSeriesMatch getTvSeriesMatch() {
        return matchResult != null && matchResult instanceof TvSeriesMatch ? (TvSeriesMatch) matchResult : null;
    }

    /**
     * Gets the match DVR.
     * 
     * @return the DVR match, or null
     */
    public DVRMatch getDvrMatch() {
        return matchResult != null && matchResult instanceof DVRMatch ? (DVRMatch) matchResult : null;
    }

    /**
     * Gets the match TV live.
     * 
     * @return the TV live match, or null
     */
    public TvLiveMatch getTvLiveMatch() {
        return matchResult != null && matchResult instanceof TvLiveMatch ? (TvLiveMatch) matchResult : null;
    }

    /**
     * Gets the match advertisement.
     *
     * @return the advertisement match, or null
     */
    public AdMatch getAdMatch() {
        return matchResult != null && matchResult instanceof AdMatch ? (AdMatch) matchResult : null;
    }

    /**
     * Get match last result type.
     * 
     * @return result type
     */
    public EMatchType getLastResultType() {
        // Reports NO_MATCH whenever no result is stored, even if lastResultType holds another
        // value.
        return matchResult != null ? lastResultType : EMatchType.NO_MATCH;
    }

    /**
     * Gets the raw JSON string.
     * 
     * @return raw JSON string
     */
    public String getRawJson() {
        return rawJson;
    }

    /**
     * Logs the new value and then replaces the stored result. value must be non-null because its
     * toString is called first. lastResultType keeps the type from the last parse, so
     * getLastResultType may differ from the new value's getType.
     */
    public void modifyResult(IMatchResult value) {
        Logger.infoIfEnabled(decode(decodeSeed >>> 2, decodeTable[4], -decodeTable[17]), new StringBuilder(decode(decodeSeed >>> 2, -decodeTable[55], -decodeTable[17])).append(value.toString()).toString());
        matchResult = value;
    }

    @Override
    public String toString() {
        // Uses lastResultType as stored, not the NO_MATCH substitution made in getLastResultType;
        // the result goes in through its own toString, or as null.
        StringBuilder sb = new StringBuilder(decode(decodeSeed >>> 2, 68, 25)).append(lastResultType).append(decode(decodeTable[21], decodeTable[21] | 0x2b, (decodeTable[21] | 0x2b) & 0x1c)).append(matchResult)
                .append(decode(decodeTable[26], 43, decodeTable[21]));
        return sb.toString();
    }

    /**
     * Parses the JSON string and transforms it into a match object.
     * A JSON array of match objects is parsed entry by entry; otherwise the
     * match type selects the advertising, TV live or DVR parser.
     *
     * @param jsonString
     *            JSON string
     */
    private void parseJson(String jsonString) {
        // Stored before any check, so getRawJson returns the input even when it is null or fails
        // to parse.
        rawJson = jsonString;
        Logger.infoIfEnabled(decode(decodeSeed >>> 2, decodeTable[4], -decodeTable[17]),
                new StringBuilder(decode(40, decodeTable[21], decodeTable[21] | 0x1f)).append(jsonString).toString());

        try {
            // A null input returns after the raw text and the incoming log line, so the summary
            // log below is skipped and the result stays null.
            if (jsonString == null) return;

            // Malformed text throws JSONException here, and the catch below logs it.
            JSONObject jResult = new JSONObject(jsonString);
            // isNull is true for a missing key or a JSON null. The array branch therefore runs
            // only when the key holds an actual JSONArray; any other value under that key falls
            // through to the else branch.
            if (!jResult.isNull(decode(-decodeTable[141], decodeTable[21], decodeTable[21])) && jResult.get(decode(-decodeTable[141], decodeTable[21], decodeTable[21])) instanceof JSONArray) {
                JSONArray allMatch = jResult.getJSONArray(decode(-decodeTable[141], decodeTable[21], decodeTable[21]));
                // Entries are handled in order, and each recognised entry overwrites matchResult,
                // so the last one wins. Entries without the type key are skipped. An entry that is
                // not an object makes getJSONObject throw, which ends the loop.
                for (int i = 0; i < allMatch.length(); i++) {
                    JSONObject aMatch = allMatch.getJSONObject(i);
                    if (!aMatch.isNull(decode(-decodeTable[3], decodeTable[4], decodeTable[21])))
                        parseMatchObject(aMatch);
                }
            } else {
                // A top-level type key selects the advertising, TV live or DVR parser, and the
                // whole object is passed on rather than a nested part.
                if (!jResult.isNull(decode(72, -decodeTable[40], decodeTable[14]))) {
                    EMatchType currType = EMatchType.NO_MATCH.parseString(jResult.getString(decode(72, -decodeTable[40], decodeTable[14])));
                    // Values with no case here, including the music, TV series and movie kinds,
                    // leave the result and type untouched, and the fallback branch below is not
                    // tried.
                    switch (currType) {
                        case AD:
                            AdMatchParser advMatchParser = new AdMatchParser();
                            this.matchResult = advMatchParser.parseAdMatch(jResult);
                            this.lastResultType = EMatchType.AD;
                            break;
                        case TVLIVE:
                            TvLiveMatchParser tvLiveMatchParser = new TvLiveMatchParser();
                            this.matchResult = tvLiveMatchParser.parseTvLiveMatch(jResult);
                            this.lastResultType = EMatchType.TVLIVE;
                            break;
                        case DVR:
                            DvrMatchParser dvrMatchParser = new DvrMatchParser();
                            this.matchResult = dvrMatchParser.parseDvrMatch(jResult);
                            this.lastResultType = EMatchType.DVR;
                            break;
                    }
                } else if (!jResult.isNull(decode(-decodeTable[3], decodeTable[4], decodeTable[21]))) {
                    parseMatchObject(jResult);
                }
            }
            // Logs the outcome, substituting decoded text when no result was produced.
            Logger.infoIfEnabled(decode(decodeSeed >>> 2, decodeTable[4], -decodeTable[17]), new StringBuilder(decode(decodeTable[67], decodeTable[67] | 0x60, decodeTable[67]+1)).append(matchResult != null? matchResult.toString():decode(66, decodeTable[14], decodeTable[14])).append(decode(decodeTable[26], 43, decodeTable[21])).toString());

        } catch (Exception e) {
            // Any exception, including one from a parser, ends up here. Its stack trace is
            // captured as text and logged, and whatever was set before the failure remains.
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger.error(decode(decodeSeed >>> 2, decodeTable[4], -decodeTable[17]), new StringBuilder(decode(25, 95, -decodeTable[90])).append(writer.toString()).toString());
        }
    }

    /**
     * Reads the entry's type and delegates to the music, TV series or movie parser, storing both
     * the result and its type; other types change nothing. getString throws JSONException when the
     * key is missing, and that exception reaches the catch in parseJson.
     */
    private void parseMatchObject(JSONObject jMatchObj) throws JSONException {
        EMatchType currType = EMatchType.NO_MATCH.parseString(jMatchObj.getString(decode(-decodeTable[3], decodeTable[4], decodeTable[21])));
        switch (currType) {
            case MUSIC:
                MusicMatchParser musicMatchParser = new MusicMatchParser();
                this.matchResult = musicMatchParser.parseMusicMatch(jMatchObj);
                this.lastResultType = EMatchType.MUSIC;
                break;
            case TVSERIES:
                TvSeriesMatchParser tvSeriesMatchParser = new TvSeriesMatchParser();
                this.matchResult = tvSeriesMatchParser.parseTvSeriesMatch(jMatchObj);
                this.lastResultType = EMatchType.TVSERIES;
                break;
            case MOVIES:
                MovieMatchParser movieMatchParser = new MovieMatchParser();
                this.matchResult = movieMatchParser.parseMovieMatch(jMatchObj);
                this.lastResultType = EMatchType.MOVIES;
                break;
        }
    }

    /**
     * Builds decodeLength + 1 bytes. The first byte is decodeSymbol + 44, and each next byte adds
     * the table entry at the key plus 2 to the previous one. The key starts at 120 - decodeOffset
     * and is incremented before its first read. For example, decodeOffset 100 and decodeLength 2
     * give 3 bytes using entries 21 and 22.
     */
    private static String decode(int decodeSymbol, int decodeOffset, int decodeLength) {
        final int decodedDataLength = decodeLength + 1;
        byte[] decodedData = new byte[decodedDataLength];
        int decoderKey = 120 - decodeOffset;
        int offsetResult = decodeSymbol + 44;
        int decoderIndex = 0;
        while (true) {
            decodedData[decoderIndex] = (byte) offsetResult;
            decoderKey++;
            if (decoderIndex + 1 == decodedDataLength) break;
            offsetResult = decodeTable[decoderKey] + offsetResult + 2;
            decoderIndex++;
        }
        // Bytes map to chars of the same unsigned value through high byte 0, and intern makes
        // repeated keys share one instance.
        return new String(decodedData, 0).intern();
    }

}
