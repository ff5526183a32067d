package com.android.siptv.stalker_iptv.define;

/**
 * One entry of the menu language list: an index, a country code and a language code. The label
 * starts as the country code; LanguageUtil.getMenuList replaces it with the locale's name.
 */
public class LanguageInfo {
    private final int mIndex;
    private final String mCountry;
    private final String mLanguage;
    private String mLabel;

    public LanguageInfo(int index, String country, String language) {
        mIndex = index;
        mCountry = country;
        mLanguage = language;
        mLabel = country;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }
}
