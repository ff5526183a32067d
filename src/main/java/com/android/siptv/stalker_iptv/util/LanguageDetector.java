package com.android.siptv.stalker_iptv.util;

/**
 * Tells whether a title is written in English, to pick the English half of a
 * "English / Local (LT/EN)" VOD name for a TMDB search.
 */
public class LanguageDetector {

    /** Share of plain ASCII letters among all letters needed to call a text English. */
    private static final double ENGLISH_RATIO = 0.9;

    /**
     * True when at least 90% of the letters are plain Latin A-Z (so Cyrillic, Greek or Latin text
     * with several diacritics is not English). A text without letters (e.g. "1917") counts as
     * English; an empty text does not.
     */
    public static boolean isEnglish(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        int letters = 0;
        int ascii = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isLetter(cp)) {
                letters++;
                if ((cp >= 'a' && cp <= 'z') || (cp >= 'A' && cp <= 'Z')) {
                    ascii++;
                }
            }
        }
        if (letters == 0) {
            return true;
        }
        return ascii >= letters * ENGLISH_RATIO;
    }
}
