/*
 * Gson maps the tv detail JSON into these fields, and into the nested Genre and Season lists, by
 * the @SerializedName keys. The text fields, the poster path and the genres have setters, so a
 * caller can replace them by hand. The counts, the air date, the backdrop and the seasons come
 * only from the JSON.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/tv/{tv_id}. Also loaded from the bundled placeholder JSON, whose text fields
 * the detail screen overwrites with the portal's VOD data until the reply arrives.
 */
public class TmdbSeriesDetailResult {

    @SerializedName("backdrop_path")
    @Expose
    private String mBackdropPath;
    @SerializedName("poster_path")
    @Expose
    private String mPosterPath;
    /**
     * The first episode's air date as TMDB sends it, a "YYYY-MM-DD" string, which is not parsed
     * here.
     */
    @SerializedName("first_air_date")
    @Expose
    private String mFirstAirDate;
    @SerializedName("genres")
    @Expose
    private List<Genre> mGenres;
    @SerializedName("name")
    @Expose
    private String mName;
    @SerializedName("original_name")
    @Expose
    private String mOriginalName;
    @SerializedName("overview")
    @Expose
    private String mOverview;
    /**
     * Totals for the whole series as TMDB reports them. Each is 0 when its key is missing, because
     * Gson leaves an absent int at its default.
     */
    @SerializedName("number_of_episodes")
    @Expose
    private int mNumberOfEpisodes;
    @SerializedName("number_of_seasons")
    @Expose
    private int mNumberOfSeasons;
    /**
     * One entry per season, which may include season 0. number_of_seasons need not equal the size
     * of this list when Specials are listed.
     */
    @SerializedName("seasons")
    @Expose
    private List<Season> mSeasons;

    public String getBackdropPath() {
        return mBackdropPath;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public void setPosterPath(String posterPath) {
        this.mPosterPath = posterPath;
    }

    public String getFirstAirDate() {
        return mFirstAirDate;
    }

    public List<Genre> getGenres() {
        return mGenres;
    }

    /**
     * Stores the list reference itself, so later changes to the passed list show through here.
     */
    public void setGenres(List<Genre> genres) {
        this.mGenres = genres;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getOriginalName() {
        return mOriginalName;
    }

    public void setOriginalName(String originalName) {
        this.mOriginalName = originalName;
    }

    public String getOverview() {
        return mOverview;
    }

    public void setOverview(String overview) {
        this.mOverview = overview;
    }

    public int getNumberOfEpisodes() {
        return mNumberOfEpisodes;
    }

    public int getNumberOfSeasons() {
        return mNumberOfSeasons;
    }

    public List<Season> getSeasons() {
        return mSeasons;
    }

    public static class Genre {

        @SerializedName("name")
        @Expose
        private String mName;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            this.mName = name;
        }
    }

    public static class Season {

        /**
         * 0 is the "Specials" season.
         */
        @SerializedName("season_number")
        @Expose
        private int mSeasonNumber;
        /**
         * The episodes of this season alone, unlike number_of_episodes, which covers the whole
         * series.
         */
        @SerializedName("episode_count")
        @Expose
        private int mEpisodeCount;

        public int getSeasonNumber() {
            return mSeasonNumber;
        }

        public int getEpisodeCount() {
            return mEpisodeCount;
        }
    }
}
