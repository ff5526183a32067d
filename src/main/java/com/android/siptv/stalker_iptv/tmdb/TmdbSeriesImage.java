/*
 * Retrofit interface whose imageSeries builds GET /3/tv/{tv_id}/images, with the int id in the
 * path and the key sent as api_key.
 */
package com.android.siptv.stalker_iptv.tmdb;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TmdbSeriesImage {

    //"/3/tv/{tv_id}/images?api_key=<<api_key>>"
    @GET("/3/tv/{tv_id}/images")
    Call<TmdbSeriesImageResult> imageSeries(@Path("tv_id") int id, @Query("api_key") String api_key);
}
