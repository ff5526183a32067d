package com.android.siptv.stalker_iptv.tmdb;

/**
 * Reply of TMDB /3/tv/{tv_id}/season/{season_number}/episode/{episode_number} (see
 * TmdbSeriesEpisodeDetail). No caller reads its fields yet, so none are mapped.
 */
public class TmdbSeriesEpisodeDetailResult {
}
