/*
 * Retrofit endpoint: the first argument fills the whole path, and mac and modelid become query
 * parameters. For example, stoControl("list", "m", 7) requests list?mac=m&modelid=7 under the base
 * URL.
 */
package com.android.siptv.stalker_iptv.sto;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StoControlApi {

    @GET("{getallbymac}")
    Call<StoControlApiResult> stoControl(@Path("getallbymac") String getallbymac
            , @Query("mac") String mac
            , @Query("modelid") int modelid
    );

}
