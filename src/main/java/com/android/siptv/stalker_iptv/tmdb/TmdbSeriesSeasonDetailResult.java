package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/tv/{tv_id}/season/{season_number}: the season and its episodes.
 */
public class TmdbSeriesSeasonDetailResult {

    @SerializedName("name")
    @Expose
    private String mName;
    @SerializedName("season_number")
    @Expose
    private int mSeasonNumber;
    @SerializedName("episodes")
    @Expose
    private List<Episode> mEpisodes;

    public String getName() {
        return mName;
    }

    public int getSeasonNumber() {
        return mSeasonNumber;
    }

    public List<Episode> getEpisodes() {
        return mEpisodes;
    }

    public static class Episode {

        @SerializedName("episode_number")
        @Expose
        private int mEpisodeNumber;
        @SerializedName("name")
        @Expose
        private String mName;
        @SerializedName("overview")
        @Expose
        private String mOverview;
        /**
         * Relative to the TMDB image base; null when TMDB has no still.
         */
        @SerializedName("still_path")
        @Expose
        private String mStillPath;

        public int getEpisodeNumber() {
            return mEpisodeNumber;
        }

        public String getName() {
            return mName;
        }

        public String getOverview() {
            return mOverview;
        }

        public String getStillPath() {
            return mStillPath;
        }
    }
}
