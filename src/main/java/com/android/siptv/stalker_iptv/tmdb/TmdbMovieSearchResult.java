/*
 * Gson maps each entry of the reply's results array to a Result by the keys in @SerializedName.
 * The types have getters only, so each movie's id, titles, language and overview stay as parsed.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/search/movie: one page of matching movies.
 */
public class TmdbMovieSearchResult {

    /**
     * Null when the reply has no results key; a page with no matches gives an empty list.
     */
    @SerializedName("results")
    @Expose
    private List<Result> mResults;

    public List<Result> getResults() {
        return mResults;
    }

    public static class Result {

        /**
         * TMDB movie id, 0 when the key is absent.
         */
        @SerializedName("id")
        @Expose
        private int mId;
        @SerializedName("title")
        @Expose
        private String mTitle;
        /**
         * The title in the movie's own language, which can differ from title, the localized one.
         */
        @SerializedName("original_title")
        @Expose
        private String mOriginalTitle;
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

        public String getTitle() {
            return mTitle;
        }

        public String getOriginalTitle() {
            return mOriginalTitle;
        }

        public String getOriginalLanguage() {
            return mOriginalLanguage;
        }

        public String getOverview() {
            return mOverview;
        }
    }
}
