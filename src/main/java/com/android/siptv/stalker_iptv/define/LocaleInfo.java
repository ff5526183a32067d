/*
 * Pairs a display label with a Locale and an int database index. Sorting uses a Collator, so
 * labels are ordered by the default locale's collation rules rather than by raw character codes.
 */
package com.android.siptv.stalker_iptv.define;

import java.text.Collator;
import java.util.Locale;

public class LocaleInfo implements Comparable<LocaleInfo> {
    private String mLabel;
    /**
     * Stays 0 until setDBIndex is called.
     */
    private int mDBIndex = 0;
    private Locale mLocale;
    /**
     * Collator.getInstance() takes the default locale at the moment the object is built; each
     * instance keeps its own collator.
     */
    private final Collator mCollator = Collator.getInstance();
    
    public LocaleInfo(String label, Locale locale) {
        mLabel = label;
        mLocale = locale;
    }
    
    @Override
    public int compareTo(final LocaleInfo another) {
      return mCollator.compare(mLabel, another.getLabel());
    } 

    public String toString() {
        return this.mLabel;
    }
    
    /**
     * Returns the JVM's default locale, not mLocale.
     */
    public Locale getCurruentLocale() {
        return Locale.getDefault();
    }

    public int getDBIndex() {
        return mDBIndex;
    }

    public String getLabel() {
        return this.mLabel;
    }

    public Locale getLocale() {
        return this.mLocale;
    }

    public void setDBIndex(int num) {
        this.mDBIndex = num;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setLocale(Locale locale) {
        this.mLocale = locale;
    }
}
