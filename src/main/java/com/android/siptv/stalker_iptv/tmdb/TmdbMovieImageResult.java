/*
 * Gson fills this reply by the keys in @SerializedName, and each nested type holds a single
 * file_path. A key missing from the reply leaves its field null, or 0 for id.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/movie/{movie_id}/images: backdrops and logos, each with a file path relative
 * to the TMDB image base.
 */
public class TmdbMovieImageResult {

    /**
     * The movie id the images belong to, as the reply gives it.
     */
    @SerializedName("id")
    @Expose
    private int mId;
    @SerializedName("backdrops")
    @Expose
    private List<Backdrop> mBackdrops;
    @SerializedName("logos")
    @Expose
    private List<Logos> mLogos;

    public int getId() {
        return mId;
    }

    public List<Backdrop> getBackdrops() {
        return mBackdrops;
    }

    public List<Logos> getLogos() {
        return mLogos;
    }

    public static class Backdrop {

        @SerializedName("file_path")
        @Expose
        private String mFilePath;

        public String getFilePath() {
            return mFilePath;
        }
    }

    /**
     * Logos has the same single field as Backdrop but is its own type, so the two lists stay
     * apart.
     */
    public static class Logos {

        @SerializedName("file_path")
        @Expose
        private String mFilePath;

        public String getFilePath() {
            return mFilePath;
        }
    }
}
