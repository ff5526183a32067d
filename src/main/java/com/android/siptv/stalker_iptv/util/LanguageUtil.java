/*
 * Keeps one shared list of menu languages, ten built in with ids 1 to 10 plus any added later, and
 * gives each entry a readable label taken from the locales bundled in the app's assets.
 * getMenuList reads and sorts those asset locales and builds one labelled LocaleInfo per locale.
 * When two neighbouring entries share a language, both get full names that include the country. It
 * then copies each label onto the menu entry with the same language and country. setLanguage
 * applies the saved choice at startup: the system locale, a server default, or the saved code
 * passed to LocaleWrapper.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.content.res.Resources;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.define.LanguageInfo;
import com.android.siptv.stalker_iptv.define.LocaleInfo;
import com.android.siptv.stalker_iptv.sto.StoApiService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class LanguageUtil {

    private static final String TAG = LanguageUtil.class.getSimpleName();
    /**
     * Created by getInstance on first use and then returned to every caller, so menu labels set by
     * getMenuList persist between calls.
     */
    private static LanguageUtil mInstance;
    private ArrayList<LanguageInfo> menuItems;
    /**
     * Loaded from resources on every getMenuList call and read by getDisplayName, so
     * getDisplayName only works after getMenuList has filled them; codes and names pair up by
     * index.
     */
    private String[] mSpecialLocaleCodes;
    private String[] mSpecialLocaleNames;
    /**
     * Highest id handed out so far; it equals the entry count because ids run 1, 2, 3 and so on
     * with no gaps.
     */
    private int mNumLanguage;

    public static LanguageUtil getInstance() {
        if (mInstance == null) {
            mInstance = new LanguageUtil();
        }
        return mInstance;
    }

    private LanguageUtil() {
        mNumLanguage = 1;
        menuItems = new ArrayList<>();

        menuItems.add(new LanguageInfo(mNumLanguage++, "US", "en"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "ES", "es"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "FR", "fr"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "BR", "pt"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "DE", "de"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "TR", "tr"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "IT", "it"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "RU", "ru"));
        menuItems.add(new LanguageInfo(mNumLanguage++, "LT", "lt"));
        // The last built-in entry uses the counter without incrementing it, so the counter ends at
        // 10, the id just used, and addMenuLanguage's pre-increment gives the next entry 11.
        menuItems.add(new LanguageInfo(mNumLanguage, "EE", "et"));
    }

    public void addMenuLanguage(String country, String language) {
        menuItems.add(new LanguageInfo(++mNumLanguage, country, language));
    }

    public int getNumMenuLanguage() {
        return mNumLanguage;
    }

    public void setDefault(){
        // The first locale of the system configuration is the user's top preference; making it the
        // JVM default affects later Locale.getDefault calls.
        Locale systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
        Logp.e(TAG, "Current Country : " + systemLocale.getCountry() + ", Language : " + systemLocale.getLanguage());
        Locale.setDefault(systemLocale);
    }

    public ArrayList<LanguageInfo> getMenuList(Context context) {
        mSpecialLocaleCodes = context.getResources().getStringArray(R.array.special_locale_codes);
        mSpecialLocaleNames = context.getResources().getStringArray(R.array.special_locale_names);

        Locale systemLocale = Locale.getDefault();
        Logp.e(TAG, "Current Country : " + systemLocale.getCountry() + ", Language : " + systemLocale.getLanguage());

        // Only strings of length 5, read as language at 0-1 and country at 3-4, and of length 2,
        // read as language only, are used; every other length is skipped. Sorting puts all locales
        // of one language next to each other, which the previous-entry checks below rely on.
        String[] locales = context.getAssets().getLocales();
        Arrays.sort(locales);

        // Sized for every asset locale; count is the number of filled slots and never exceeds
        // locales.length.
        LocaleInfo[] tempArray = new LocaleInfo[locales.length];

        int count = 0;

        for (String locale : locales) {
            if (locale.length() == 5) {
                String language = locale.substring(0, 2);
                String country = locale.substring(3, 5);

                Locale entryLocale = new Locale(language, country);

                // The first entry is named in the default locale's language, and later entries
                // with a new language are named in their own language. A repeat of the previous
                // language takes the else branch, where both entries get full names.
                switch (count) {
                    case 0: {
                        tempArray[count++] = new LocaleInfo(toTitleCase(entryLocale.getDisplayLanguage()), entryLocale);
                        break;
                    }
                    default: {
                        if (!tempArray[count - 1].getLocale().getLanguage().equals(language)) {
                            // The "zz_ZZ" locale gets the fixed label "Pseudo..." instead of a
                            // display name, but only here, when its language differs from the
                            // previous entry.
                            if (locale.equals("zz_ZZ")) {
                                tempArray[count++] = new LocaleInfo("Pseudo...", entryLocale);
                            } else {
                                tempArray[count++] = new LocaleInfo(toTitleCase(entryLocale.getDisplayLanguage(entryLocale)), entryLocale);
                            }
                        } else {
                            // For example, sorted "pt" followed by "pt_BR": the earlier "pt" entry
                            // is relabelled with its full name, and the new one gets a name that
                            // includes the country, so the two can be told apart.
                            tempArray[count - 1].setLabel(toTitleCase(getDisplayName(tempArray[count - 1].getLocale())));
                            tempArray[count++] = new LocaleInfo(toTitleCase(getDisplayName(entryLocale)), entryLocale);
                        }
                    }
                }
            } else if (locale.length() == 2) {
                String language = locale.substring(0, 2);

                Locale entryLocale = new Locale(language);

                switch (count) {
                    case 0: {
                        tempArray[count++] = new LocaleInfo(toTitleCase(entryLocale.getDisplayLanguage()), entryLocale);
                        break;
                    }
                    default: {
                        if (!tempArray[count - 1].getLocale().getLanguage().equals(language)) {
                            tempArray[count++] = new LocaleInfo(toTitleCase(entryLocale.getDisplayLanguage(entryLocale)), entryLocale);
                        } else {
                            tempArray[count - 1].setLabel(toTitleCase(getDisplayName(tempArray[count - 1].getLocale())));
                            tempArray[count++] = new LocaleInfo(toTitleCase(getDisplayName(entryLocale)), entryLocale);
                        }
                    }
                }
            }
        }

        // Only the filled slots are copied, because Arrays.sort would throw on the null slots left
        // at the end of tempArray.
        LocaleInfo[] finalArray = new LocaleInfo[count];
        for (int i = 0; i < count; i++) {
            finalArray[i] = tempArray[i];
        }

        Arrays.sort(finalArray);

        // A locale labels the first menu entry whose language and country both match, so a
        // language-only asset such as "en" (empty country) never labels the "US" entry. "et" is
        // the exception: it labels the Estonian entry whatever its country. A later matching
        // locale overwrites an earlier label.
        for (LocaleInfo localeInfo : new ArrayList<LocaleInfo>(Arrays.asList(finalArray))) {
            for(LanguageInfo menuItem : menuItems) {
                if(localeInfo.getLocale().getLanguage().equals(menuItem.getLanguage())) {
                    if(localeInfo.getLocale().getCountry().equals(menuItem.getCountry())) {
                        menuItem.setLabel(localeInfo.getLabel());
                        break;
                    }
                    if (localeInfo.getLocale().getLanguage().equals("et")) {
                        menuItem.setLabel(localeInfo.getLabel());
                        break;
                    }
                }
            }
        }

        // The singleton's own list is returned, so changes the caller makes to it stay in the
        // shared list.
        return menuItems;
    }

    /**
     * Only the first character is upper-cased and the rest is left as is; an empty string is
     * returned unchanged.
     */
    private static String toTitleCase(String str) {

        if (str.length() == 0) {
            return str;
        }

        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    private String getDisplayName(Locale objLocale) {
        // Locale.toString gives forms such as "pt_BR" or "pt", which is what special_locale_codes
        // entries must match; with no match the name comes from the locale in its own language.
        String tempCode = objLocale.toString();

        for (int i = 0; i < mSpecialLocaleCodes.length; i++) {
            if (mSpecialLocaleCodes[i].equals(tempCode)) {
                return mSpecialLocaleNames[i];
            }
        }

        return objLocale.getDisplayName(objLocale);
    }

    public void setLanguage(Context context) {
        String lang = Prefer.getOsdLanguage(context);
        Logp.w(TAG, "Load lang : " + lang);

        // "system" matches in any letter case. A negative server default means the server set no
        // language, so the system locale becomes the JVM default and LocaleWrapper's locale is
        // left unchanged.
        if (lang.equalsIgnoreCase("system")) {
            if(StoApiService.getInstance().getDefaultLanguage() < 0) {
                Locale systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
                Logp.e(TAG, "System - Country : " + systemLocale.getCountry() + ", Language : " + systemLocale.getLanguage());
                Locale.setDefault(systemLocale);
            } else {
                LocaleWrapper.setLocale(ServerManager.getDefaultStoLanguage(context));
            }
        } else {
            LocaleWrapper.setLocale(lang);
        }
    }
}
