package com.elrario.sdk.parser;

/**
 * The kinds of result a session can match. parseString reads a type as the server names it; an
 * unknown or missing type is NO_MATCH, never null, since callers switch on it.
 */
public enum EMatchType {
    NO_MATCH,
    MUSIC,
    MOVIES,
    TVSERIES,
    AD,
    TVLIVE,
    DVR;

    public EMatchType parseString(String value) {
        for (EMatchType type : values()) {
            if (type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return NO_MATCH;
    }
}
