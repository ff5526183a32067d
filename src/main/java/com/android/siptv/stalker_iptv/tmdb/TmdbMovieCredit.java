/*
 * Retrofit interface whose creditMovie builds GET /3/movie/{movie_id}/credits, with the int id
 * placed in the path and the key sent as api_key.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbMovieCredit {

    //"/3/movie/{movie_id}/credits?api_key=<<api_key>>"
    @GET("/3/movie/{movie_id}/credits")
    Call<TmdbMovieCreditResult> creditMovie(@Path("movie_id") int id, @Query("api_key") String api_key);
}
