/*
 * Holds one process-wide locale set by setLocale and applies it to a context through wrap. Until
 * setLocale is first called, wrap returns contexts unchanged. setDefault separately makes the
 * system's first locale the JVM default and returns it.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleWrapper {
    private static final String TAG = LocaleWrapper.class.getSimpleName();
    private static Locale sLocale;

    public static Context wrap(Context context) {

        if (sLocale == null) {
            return context;
        }

        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(sLocale);
        Logp.e(TAG, "sLocale - Country : " + sLocale.getCountry() + ", Language : " + sLocale.getLanguage());
        return context.createConfigurationContext(configuration);
    }

    public static void setLocale(String lang) {
        // The string becomes the language only, so the country is empty and a value like "pt_BR"
        // is not split into parts.
        sLocale = new Locale(lang);
        Logp.e(TAG, "Initial - Country : " + sLocale.getCountry() + ", Language : " + sLocale.getLanguage());
    }

    public static Locale setDefault(Context context) {
        Locale systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);;
        Logp.e(TAG, "Current Country : " + systemLocale.getCountry() + ", Language : " + systemLocale.getLanguage());
        Locale.setDefault(systemLocale);
        return systemLocale;
    }
}
