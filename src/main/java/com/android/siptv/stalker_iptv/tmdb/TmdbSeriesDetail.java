/*
 * Retrofit interface for GET /3/tv/{tv_id}: the int id fills the path, and the key and the
 * language go out as the api_key and language query parameters.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbSeriesDetail {

    //"/3/tv/{tv_id}?api_key=<<api_key>>&language={language}"
    @GET("/3/tv/{tv_id}")
    Call<TmdbSeriesDetailResult> detailSeries(@Path("tv_id") int id,
                                              @Query("api_key") String api_key, @Query("language") String language);
}
