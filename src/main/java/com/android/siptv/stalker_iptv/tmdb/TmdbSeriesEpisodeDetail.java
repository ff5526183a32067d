/*
 * Retrofit interface for GET /3/tv/{tv_id}/season/{season_number}/episode/{episode_number}. The
 * three ints fill those path segments in that order, and the key and the language are query
 * parameters; the body is decoded into TmdbSeriesEpisodeDetailResult.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbSeriesEpisodeDetail {

    @GET("/3/tv/{tv_id}/season/{season_number}/episode/{episode_number}")
    Call<TmdbSeriesEpisodeDetailResult> detailSeriesEpisodeDetail(@Path("tv_id") int id,
                                                                  @Path("season_number") int season_number,
                                                                  @Path("episode_number") int episode_number,
                                              @Query("api_key") String api_key, @Query("language") String language);
}
