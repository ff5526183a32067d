package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/tv/{tv_id}/videos. For YouTube videos the key is the YouTube video id.
 */
public class TmdbSeriesTrailerResult {

    @SerializedName("results")
    @Expose
    private List<Result> mResults;

    public List<Result> getResults() {
        return mResults;
    }

    public static class Result {

        @SerializedName("key")
        @Expose
        private String mKey;
        @SerializedName("name")
        @Expose
        private String mName;

        public String getKey() {
            return mKey;
        }

        public String getName() {
            return mName;
        }
    }
}
