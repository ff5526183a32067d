/*
 * Retrofit interface for GET /3/search/{category}, where the caller's category picks the search
 * path. The key, language, query text, page number and include_adult flag are sent as query
 * parameters, and Retrofit URL-encodes the query text.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbMovieSearch {

    //"/3/search/movie?api_key=XXXXXX&language=en-US&query=American&page=2&include_adult=true"
    @GET("/3/search/{category}")
    Call<TmdbMovieSearchResult> searchMovie(@Path("category") String category,
                                            @Query("api_key") String api_key, @Query("language") String language,
                                            @Query("query") String query, @Query("page") int page,
                                            @Query("include_adult") boolean include_adult);
}
