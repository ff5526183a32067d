/*
 * Holds the three inputs for a title lookup: a category string, the title text and a language. The
 * constructor sets all three and setters replace them one at a time. Nothing validates them, so
 * null or empty values pass through unchanged; getCategory and setCategory read and write
 * mCategoryName.
 */
package com.android.siptv.stalker_iptv.tmdb;

public class TmdbSearchInfo {

    private String mCategoryName;
    private String mVodName;
    private String mLanguage;

    public TmdbSearchInfo(String categoryName, String mVodName, String mLanguage) {
        this.mCategoryName = categoryName;
        this.mVodName = mVodName;
        this.mLanguage = mLanguage;
    }

    public String getVodName() {
        return mVodName;
    }

    public void setVodName(String mVodName) {
        this.mVodName = mVodName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String getCategory() {
        return mCategoryName;
    }

    public void setCategory(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

}
