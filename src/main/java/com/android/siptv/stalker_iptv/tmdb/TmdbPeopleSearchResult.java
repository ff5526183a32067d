/*
 * Gson fills the paging counters and the results array from one search reply. Each Result nests
 * its KnownFor list, so a person's titles are parsed along with the person. The counters let a
 * caller ask for more pages while page is below total_pages.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/search/person: one page of matching people, each with the titles they are
 * known for.
 */
public class TmdbPeopleSearchResult {

    /**
     * The 1-based page number of this reply. total_results counts matches over all pages, not the
     * size of results.
     */
    @SerializedName("page")
    @Expose
    private int mPage;
    @SerializedName("total_pages")
    @Expose
    private int mTotalPages;
    @SerializedName("total_results")
    @Expose
    private int mTotalResults;
    @SerializedName("results")
    @Expose
    private List<Result> mResults;

    public int getPage() {
        return mPage;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public int getTotalResults() {
        return mTotalResults;
    }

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
        /**
         * Relative to the TMDB image base, as in KnownFor; null when the person has no picture.
         */
        @SerializedName("profile_path")
        @Expose
        private String mProfilePath;
        @SerializedName("known_for")
        @Expose
        private List<KnownFor> mKnownFor;

        public int getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getProfilePath() {
            return mProfilePath;
        }

        public List<KnownFor> getKnownFor() {
            return mKnownFor;
        }
    }
}
