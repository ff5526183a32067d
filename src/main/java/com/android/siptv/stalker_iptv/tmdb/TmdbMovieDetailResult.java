/*
 * Gson fills the fields through their @SerializedName keys, and only part of the reply is mapped.
 * Setters exist only for poster path, genres, original title, title and overview. Release date,
 * runtime, backdrop, language and the adult flag therefore keep whatever the parsed JSON held.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/movie/{movie_id}. Also loaded from the bundled placeholder JSON, whose text
 * fields the detail screen overwrites with the portal's VOD data until the reply arrives.
 */
public class TmdbMovieDetailResult {

    /**
     * This is a primitive, so a missing key reads as false.
     */
    @SerializedName("adult")
    @Expose
    private boolean mAdult;
    /**
     * The path is relative and is joined with a base URL and size name as described in Images.
     */
    @SerializedName("backdrop_path")
    @Expose
    private String mBackdropPath;
    @SerializedName("poster_path")
    @Expose
    private String mPosterPath;
    @SerializedName("genres")
    @Expose
    private List<Genre> mGenres;
    @SerializedName("original_language")
    @Expose
    private String mOriginalLanguage;
    @SerializedName("original_title")
    @Expose
    private String mOriginalTitle;
    @SerializedName("title")
    @Expose
    private String mTitle;
    @SerializedName("overview")
    @Expose
    private String mOverview;
    /**
     * Kept as the raw string from the JSON and not parsed into a date.
     */
    @SerializedName("release_date")
    @Expose
    private String mReleaseDate;
    /**
     * Minutes; 0 when TMDB sends null.
     */
    @SerializedName("runtime")
    @Expose
    private int mRuntime;

    public boolean getAdult() {
        return mAdult;
    }

    public String getBackdropPath() {
        return mBackdropPath;
    }

    public String getPosterPath() {
        return mPosterPath;
    }

    public void setPosterPath(String posterPath) {
        this.mPosterPath = posterPath;
    }

    /**
     * This is null when the JSON has no "genres" key, and setGenres replaces the whole list
     * reference.
     */
    public List<Genre> getGenres() {
        return mGenres;
    }

    public void setGenres(List<Genre> genres) {
        this.mGenres = genres;
    }

    public String getOriginalLanguage() {
        return mOriginalLanguage;
    }

    public String getOriginalTitle() {
        return mOriginalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.mOriginalTitle = originalTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getOverview() {
        return mOverview;
    }

    public void setOverview(String overview) {
        this.mOverview = overview;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    /**
     * This also returns 0 when the key is absent, because the int field keeps its default.
     */
    public int getRuntime() {
        return mRuntime;
    }

    /**
     * Only the genre name is mapped, and setName lets the placeholder genres be written with other
     * values.
     */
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
}
