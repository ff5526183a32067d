package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/search/tv: one page of matching series.
 */
public class TmdbSeriesSearchResult {

    @SerializedName("results")
    @Expose
    private List<Result> mResults;

    public List<Result> getResults() {
        return mResults;
    }

    public static class Result {

        @SerializedName("id")
        @Expose
        private int mId;
        @SerializedName("name")
        @Expose
        private String mName;
        @SerializedName("original_name")
        @Expose
        private String mOriginalName;
        /**
         * Two-letter ISO 639-1 code, e.g. "fr".
         */
        @SerializedName("original_language")
        @Expose
        private String mOriginalLanguage;
        @SerializedName("overview")
        @Expose
        private String mOverview;

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getOriginalName() {
            return mOriginalName;
        }

        public String getOriginalLanguage() {
            return mOriginalLanguage;
        }

        public String getOverview() {
            return mOverview;
        }
    }
}
