/*
 * Retrofit interface whose reqConfig builds a GET to /3/configuration, sending the given key as
 * the api_key query parameter.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TmdbConfig {

    //"/3/configuration?api_key=<<api_key>>"
    @GET("/3/configuration")
    Call<TmdbConfigResult> reqConfig(@Query("api_key") String api_key);
}
