/*
 * Retrofit interface for GET /3/tv/{tv_id}/season/{season_number}: the show id and the season
 * number fill the two path segments, and the key and the language are sent as the api_key and
 * language query parameters.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbSeriesSeasonDetail {

    //"/3/tv/{tv_id}/season/{season_number}?api_key=<<api_key>>&language={Language}"
    @GET("/3/tv/{tv_id}/season/{season_number}")
    Call<TmdbSeriesSeasonDetailResult> detailSeasonSeries(@Path("tv_id") int id,
                                                          @Path("season_number") int season_number,
                                                          @Query("api_key") String api_key, @Query("language") String language);
}
