package com.elrario.sdk.parser;

/**
 * A live TV result carries what a DVR result does: it is read the same way.
 */
final class TvLiveMatchParser {

    public static TvLiveMatch parseTvLiveMatch(final org.json.JSONObject jsonObject) {
        DVRMatch dvr = DvrMatchParser.parseDvrMatch(jsonObject);
        if (dvr == null) {
            return null;
        }
        TvLiveMatch live = new TvLiveMatch();
        live.setType(dvr.getType());
        live.setChannel(dvr.getChannel());
        live.setTitle(dvr.getTitle());
        live.setOnAirTimeStart(dvr.getOnAirTimeStart());
        live.setOnAirTimeStop(dvr.getOnAirTimeStop());
        live.setProgramImage(dvr.getProgramImage());
        live.setGenre(dvr.getGenre());
        live.setTopics(dvr.getTopics());
        return live;
    }
}
