/*
 * Retrofit interface whose creditSeries builds GET /3/tv/{tv_id}/credits, with the int id in the
 * path and the key sent as api_key.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbSeriesCredit {

    //"/3/tv/{tv_id}/credits?api_key=<<api_key>>"
    @GET("/3/tv/{tv_id}/credits")
    Call<TmdbSeriesCreditResult> creditSeries(@Path("tv_id") int id, @Query("api_key") String api_key);
}
