/*
 * Retrofit interface for GET /3/search/{category}, sending key, language and query text as query
 * parameters. Unlike the movie search, it sends no page or include_adult parameter.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbSeriesSearch {

    //"/3/search/{category}?api_key=<<api_key>>&language=en-US&query=The Simpsons"
    @GET("/3/search/{category}")
    Call<TmdbSeriesSearchResult> searchSeries(@Path("category") String category, @Query("api_key") String api_key,
                                              @Query("language") String language, @Query("query") String query);
}
