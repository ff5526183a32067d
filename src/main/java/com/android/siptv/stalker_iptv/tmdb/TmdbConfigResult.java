/*
 * Gson target for the configuration reply; only the "images" block is mapped and other keys are
 * skipped.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of TMDB /3/configuration (see TmdbConfig).
 */
public class TmdbConfigResult {

    @SerializedName("images")
    @Expose
    private Images mImages;

    public Images getImages() {
        return mImages;
    }
}
