package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/tv/{tv_id}/credits: the cast list.
 */
public class TmdbSeriesCreditResult {

    @SerializedName("cast")
    @Expose
    private List<Cast> mCast;

    public List<Cast> getCast() {
        return mCast;
    }

    public static class Cast {

        @SerializedName("name")
        @Expose
        private String mName;
        @SerializedName("character")
        @Expose
        private String mCharacter;
        /**
         * Relative to the TMDB image base; null when TMDB has no picture.
         */
        @SerializedName("profile_path")
        @Expose
        private String mProfilePath;

        public String getName() {
            return mName;
        }

        public String getCharacter() {
            return mCharacter;
        }

        public String getProfilePath() {
            return mProfilePath;
        }
    }
}
