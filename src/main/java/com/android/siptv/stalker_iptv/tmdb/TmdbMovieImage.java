/*
 * Retrofit interface whose imageMovie builds GET /3/movie/{movie_id}/images, with the int id in
 * the path and the key sent as api_key.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbMovieImage {

    //"/3/movie/{movie_id}/images?api_key=<<api_key>>"
    @GET("/3/movie/{movie_id}/images")
    Call<TmdbMovieImageResult> imageMovie(@Path("movie_id") int id, @Query("api_key") String api_key);
}
