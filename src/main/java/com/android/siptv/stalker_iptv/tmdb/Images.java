package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "images" block of the TMDB /3/configuration reply: the image base URL and the size names
 * that may be put between it and a file path.
 */
public class Images {

    @SerializedName("base_url")
    @Expose
    private String mBaseUrl;
    @SerializedName("backdrop_sizes")
    @Expose
    private List<String> mBackdropSizes;
    @SerializedName("logo_sizes")
    @Expose
    private List<String> mLogoSizes;
    @SerializedName("poster_sizes")
    @Expose
    private List<String> mPosterSizes;
    @SerializedName("profile_sizes")
    @Expose
    private List<String> mProfileSizes;
    @SerializedName("still_sizes")
    @Expose
    private List<String> mStillSizes;

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public List<String> getBackdropSizes() {
        return mBackdropSizes;
    }

    public List<String> getLogoSizes() {
        return mLogoSizes;
    }

    public List<String> getPosterSizes() {
        return mPosterSizes;
    }

    public List<String> getProfileSizes() {
        return mProfileSizes;
    }

    public List<String> getStillSizes() {
        return mStillSizes;
    }
}
