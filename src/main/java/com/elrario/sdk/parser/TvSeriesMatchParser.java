package com.elrario.sdk.parser;

/**
 * A TV series result is timed like a movie result: its type, title, poster, time from the start
 * and segment are read the same way.
 */
final class TvSeriesMatchParser {

    public static TvSeriesMatch parseTvSeriesMatch(final org.json.JSONObject jsonObject) {
        MovieMatch movie = MovieMatchParser.parseMovieMatch(jsonObject);
        if (movie == null) {
            return null;
        }
        TvSeriesMatch series = new TvSeriesMatch();
        series.setType(movie.getType());
        series.setSerieTitle(movie.getTitle());
        series.setPoster(movie.getPoster());
        series.setElapstedTimeFromStart(movie.getElapstedTimeFromStart());
        series.setSegment(movie.getSegment());
        return series;
    }
}
