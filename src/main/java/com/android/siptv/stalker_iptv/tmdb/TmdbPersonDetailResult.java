/*
 * Gson builds this from the person JSON by the keys in @SerializedName, and the setters let the
 * same object be filled in by hand afterwards. also_known_as and imdb_id have getters only, so
 * they keep whatever the JSON gave.
 */
package com.android.siptv.stalker_iptv.tmdb;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of TMDB /3/person/{person_id}. Also loaded from the bundled placeholder JSON, whose
 * fields the actor screen overwrites until the reply arrives.
 */
public class TmdbPersonDetailResult {

    @SerializedName("name")
    @Expose
    private String mName;
    /**
     * Other names and spellings of the person. It is null when the key is absent and an empty list
     * when TMDB lists none.
     */
    @SerializedName("also_known_as")
    @Expose
    private List<String> mAlsoKnownAs;
    @SerializedName("biography")
    @Expose
    private String mBiography;
    /**
     * "YYYY-MM-DD", or null when unknown.
     */
    @SerializedName("birthday")
    @Expose
    private String mBirthday;
    @SerializedName("place_of_birth")
    @Expose
    private String mPlaceOfBirth;
    /**
     * There is no setter, so it stays as parsed even when the other fields are set by hand.
     */
    @SerializedName("imdb_id")
    @Expose
    private String mImdbId;
    /**
     * Relative to the TMDB image base; setProfilePath replaces the parsed value.
     */
    @SerializedName("profile_path")
    @Expose
    private String mProfilePath;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public List<String> getAlsoKnownAs() {
        return mAlsoKnownAs;
    }

    public String getBiography() {
        return mBiography;
    }

    public void setBiography(String biography) {
        this.mBiography = biography;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public String getPlaceOfBirth() {
        return mPlaceOfBirth;
    }

    public void setPlaceOfBirth(String placeOfBirth) {
        this.mPlaceOfBirth = placeOfBirth;
    }

    public String getImdbId() {
        return mImdbId;
    }

    public void setProfilePath(String profilePath) {
        this.mProfilePath = profilePath;
    }
}
