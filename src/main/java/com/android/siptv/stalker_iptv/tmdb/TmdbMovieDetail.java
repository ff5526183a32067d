/*
 * Retrofit interface for GET /3/movie/{movie_id}: the int id fills the path segment, while the key
 * and the language string go out as the api_key and language query parameters.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbMovieDetail {

    //"/3/movie/{movie_id}?api_key=<<api_key>>&language={language}"
    @GET("/3/movie/{movie_id}")
    Call<TmdbMovieDetailResult> detailMovie(@Path("movie_id") int id,
                                            @Query("api_key") String api_key, @Query("language") String language);
}
