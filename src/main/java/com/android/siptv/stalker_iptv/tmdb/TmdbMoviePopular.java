/*
 * Retrofit interface for GET /3/movie/{category}: the caller's category string fills the path
 * segment, so it picks which list is fetched, and key, language and page number become query
 * parameters.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbMoviePopular {

    //"/3/movie/popular?api_key=<<api_key>>&language={language}&page=1"
    @GET("/3/movie/{category}")
    Call<TmdbMoviePopularResult> listOfMovies(@Path("category") String category, @Query("api_key") String api_key,
                                              @Query("language") String language, @Query("page") int page);
}
