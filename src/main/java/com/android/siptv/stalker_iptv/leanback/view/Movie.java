/*
 * Holds the mutable data of one episode card, filled through setters and read by CardPresenter and
 * by toString. It implements Serializable so an instance can be written with Java serialization;
 * every field is a String or an int.
 */
package com.android.siptv.stalker_iptv.leanback.view;

import java.io.Serializable;

/**
 * One episode card of the episode chooser: texts, card image, its season and episode numbers and
 * the key its watch progress is stored under.
 */
public class Movie implements Serializable {
    /**
     * A fixed id, so the class is not given a compiler-computed one that changes with its members.
     */
    private static final long serialVersionUID = 1L;

    private String mTitle;
    private String mDescription;
    private String mStudio;
    private String mCardImageUrl;
    /**
     * Season and episode numbers, 0 until set.
     */
    private int mSeasonIndex;
    private int mEpisodeIndex;
    /**
     * CardPresenter hands this key to the card's progress bar to find the stored watch progress.
     */
    private String mWatchDbKey;

    public Movie() {
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getStudio() {
        return mStudio;
    }

    public void setStudio(String studio) {
        mStudio = studio;
    }

    public String getCardImageUrl() {
        return mCardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        mCardImageUrl = cardImageUrl;
    }

    public int getSeasonIndex() {
        return mSeasonIndex;
    }

    public void setSeasonIndex(int seasonIndex) {
        mSeasonIndex = seasonIndex;
    }

    public int getEpisodeIndex() {
        return mEpisodeIndex;
    }

    public void setEpisodeIndex(int episodeIndex) {
        mEpisodeIndex = episodeIndex;
    }

    public String getWatchDbKey() {
        return mWatchDbKey;
    }

    public void setWatchDbKey(String watchDbKey) {
        mWatchDbKey = watchDbKey;
    }

    @Override
    public String toString() {
        // Description and studio are left out; unset strings print as null.
        return "Movie{" +
                "title='" + mTitle + '\'' +
                ", season=" + mSeasonIndex +
                ", episode=" + mEpisodeIndex +
                ", cardImageUrl='" + mCardImageUrl + '\'' +
                ", watchDbKey='" + mWatchDbKey + '\'' +
                '}';
    }
}
