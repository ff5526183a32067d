package com.android.siptv.stalker_iptv.tmdb;

/**
 * Reply of TMDB /3/movie/{category}, e.g. "popular" (see TmdbMoviePopular). No caller reads its
 * fields yet, so none are mapped.
 */
public class TmdbMoviePopularResult {
}
