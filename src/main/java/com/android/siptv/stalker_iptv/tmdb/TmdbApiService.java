/*
 * Turns a raw IPTV video title and its category name into a cleaned TMDB search name and a
 * language code, then runs asynchronous Retrofit calls against TMDB search, detail and image
 * endpoints, reporting each outcome through a small callback interface. getSearchKeyWord builds a
 * TmdbSearchInfo through a fixed sequence of strip and split steps. Those steps share the
 * mTmdbLanguage field with parsePattern, which can set it as a side effect. searchMovie or
 * searchSeries turns that info into a TMDB id. The detail and image methods then take that id. All
 * callers share one lazily created instance.
 */
package com.android.siptv.stalker_iptv.tmdb;

import android.content.Context;

import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.util.LanguageDetector;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.android.siptv.stalker_iptv.util.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TmdbApiService {
    private static final String TAG = "TmdbApiService";
    /**
     * Read once when the class loads: the system property "stalker.tmdb.url" overrides the default
     * host, and every Retrofit builder below uses the result as its base URL.
     */
    public static final String BASE_URL = System.getProperty("stalker.tmdb.url", "https://api.themoviedb.org");
    /**
     * Tokens matched by plain substring search in haveKeyword; a hit lets a search result match on
     * language alone.
     */
    private ArrayList<String> mLanguageList = new ArrayList<>();
    /**
     * Words treated as tags rather than title text. They are stripped from the start of a title in
     * getSearchKeyWord, and in parsePattern they cause the text after a closing marker to be
     * dropped.
     */
    private ArrayList<String> mExceptionList = new ArrayList<>();
    /**
     * Checked in list order by the final year cut, and the first year found wins.
     */
    private ArrayList<String> mYearList = new ArrayList<>();
    /**
     * Working language for the current getSearchKeyWord call, written by that method and by
     * parsePattern; later steps skip their work once it is non-empty.
     */
    private String mTmdbLanguage;
    /**
     * Created on the first getInstance call; every caller then shares the lists and mTmdbLanguage.
     */
    private static TmdbApiService sInstance;

    public static TmdbApiService getInstance() {
        if (sInstance == null)
            sInstance = new TmdbApiService();
        return sInstance;
    }
    private TmdbApiService() {
        initValues();
    }

    /**
     * Fills the three lookup lists once, from the private constructor; list order matters for the
     * exception and year scans, which stop at the first hit.
     */
    private void initValues() {
        mLanguageList.add("|TR|");
        mLanguageList.add("|AR|");
        mLanguageList.add("|MA|");
        mLanguageList.add("|FR|");

        mLanguageList.add("SP|");
        mLanguageList.add("IT|");
        mLanguageList.add("FR|");
        mLanguageList.add("SD|");
        mLanguageList.add("AR|");

        mExceptionList.add("4K-DBV");
        mExceptionList.add("4K");
        mExceptionList.add("TV");
        mExceptionList.add("DO");
        mExceptionList.add("3D");
        mExceptionList.add("VO");

        mExceptionList.add("VFSTFR");

        mYearList.add("2023");
        mYearList.add("2022");
        mYearList.add("2021");
        mYearList.add("2020");
        mYearList.add("2019");
        mYearList.add("2018");
    }


    /**
     * Returns true for an empty string because the loop never runs; getSearchKeyWord relies on
     * this to skip the trailing-number step, which would otherwise read the character at index -1.
     */
    private static boolean isAllDigit(CharSequence src) {
        for(char c : src.toString().toCharArray()) {
            if(!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Collects the first run of letters, skipping any leading non-letters and stopping at the
     * first non-letter after it. Any digit seen before that stop rejects the input. Only a run of
     * exactly two letters is accepted, returned as lower-dash-upper: "FR" gives "fr-FR" and " SD
     * LT/EN" gives "sd-SD". "DUAL" and "Multi-Audio" give "" (too long), and "4K" gives ""
     * (digit).
     */
    private String getLangCode(CharSequence s) {
        StringBuilder langCode = new StringBuilder();

        for(char c : s.toString().toCharArray()) {
            if(Character.isDigit(c)) {
                Logp.d(TAG, "Not found LANG CODE ==========> : " + langCode);
                return "";
            }
            if(Character.isAlphabetic(c)) {
                langCode.append(c);
            } else {
                if(!langCode.toString().isEmpty())
                    break;
            }
        }
        if(langCode.toString().length() != 2) {
            Logp.d(TAG, "Invalid LANG CODE ==========> : " + langCode);
            return "";
        } else {
            StringBuilder code      = new StringBuilder(langCode.toString().toLowerCase() + "-" + langCode.toString().toUpperCase());
            Logp.d(TAG, "LANG CODE ==========> : " + code);
            return code.toString();
        }
    }
    /**
     * True when startStr occurs and endStr appears somewhere after its first occurrence. For "|"
     * and "|" this means a second bar must follow the first. A null title is caught and yields
     * false.
     */
    private boolean havePattern(String propTitle, String startStr, String endStr) {
        try {
            if (propTitle.contains(startStr)) {
                // The +1 assumes a one-character startStr, so the opening marker itself is not
                // searched again for endStr.
                int start = propTitle.indexOf(startStr) + 1;
                return propTitle.substring(start).contains(endStr);
            } else
                return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Splits the title at the first startStr and the next endStr after it into prefix, inner text
     * and postfix. The inner text is used only to detect a language. The result is prefix+postfix,
     * or just the prefix when the postfix contains an exception word. Example: "Deadpool (4K-DBV)
     * 2018" gives prefix "Deadpool ", inner "4K-DBV" (digit, no language) and postfix " 2018",
     * returning "Deadpool  2018". Callers check havePattern first, because a missing marker throws
     * inside the try and leaves "" as the result.
     */
    private String parsePattern(String propTitle, String startStr, String endStr) {
        String prefix   = "";
        String postfix  = "";
        try {
            int start = propTitle.indexOf(startStr);
            prefix = propTitle.substring(0, start);
            String mid     = propTitle.substring(start + 1);
            int end = mid.indexOf(endStr);
            String substring = mid.substring(0, end);
            postfix = mid.substring(end+1);
            Logp.d(TAG, "prefix ==========> " + prefix);
            Logp.d(TAG, "postfix ==========> " + postfix);

            // A successful match overwrites any language found by earlier steps; a failed match
            // leaves it unchanged.
            if(!getLangCode(substring).isEmpty()) {
                mTmdbLanguage = getLangCode(substring);
                Logp.d(TAG, "Found LANG CODE ==========> : " + mTmdbLanguage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The match is a case-sensitive substring test on the postfix only, so "4K" inside the
        // brackets does not trigger it.
        for (String exeption : mExceptionList) {
            if (postfix.contains(exeption)) {
                Logp.d(TAG, "Search name ===> " + prefix);
                return prefix;
            }
        }
        Logp.d(TAG, "Search name ===> " + prefix + postfix);
        return prefix + postfix;
    }
    /**
     * Each step below works on the output of the one before, and most of them are skipped once a
     * language has been found. After the tag and bracket removal comes language detection from
     * "|", "/" and ":" forms. Then comes a second round of bracket removal, a category-based
     * language override, and cuts at trailing numbers, punctuation and years. A default language
     * is used when none was found. The category name is also stored in the result for the search
     * match rules.
     */
    public TmdbSearchInfo getSearchKeyWord(Context context, String categoryName, String selectedTitle) {
        Logp.d(TAG, "Category Name : " + categoryName);
        Logp.d(TAG, "Selected Title : " + selectedTitle);

        String tmdbSearchName = selectedTitle;
        // Cleared per call because the singleton keeps the value from the previous title.
        mTmdbLanguage = "";

        // Only the first matching word is handled, so list order decides: "4K-DBV" is listed
        // before "4K". "4K|Dune" and "4KDune" both become "Dune". For other words
        // without a following "|" the name is only trimmed.
        for (String exeption : mExceptionList) {
            if (tmdbSearchName.startsWith(exeption)) {
                String head     = tmdbSearchName.substring(0, exeption.length());
                String title    = tmdbSearchName.substring(exeption.length());

                if (title.startsWith("|")) {
                    tmdbSearchName  = title.substring(1);
                    Logp.d(TAG, "[0] Found exception word : " + head + ", vodName =>" + tmdbSearchName);
                } else if (head.startsWith("4K")) {
                    tmdbSearchName = title;
                    Logp.d(TAG, "[1] Found exception word : " + head  + ", vodName =>" + tmdbSearchName);
                }
                tmdbSearchName = tmdbSearchName.trim();
                break;
            }
        }

        // Runs even when no language has been seen; the bracket content may itself set the
        // language, such as "[FR] Dune" giving "fr-FR" and " Dune".
        if(havePattern(tmdbSearchName, "[", "]")) {
            // [DUAL] Murder Mystery 2
            tmdbSearchName = parsePattern(tmdbSearchName, "[", "]");

            Logp.d(TAG, "<1> TMDB Name --> " + tmdbSearchName);
        }

        // Only the first "(...)" pair is removed here; a title with two pairs keeps the second
        // until the later round.
        if(mTmdbLanguage.isEmpty() && havePattern(tmdbSearchName, "(", ")")) {
            // Gachiakuta (Gachi Jigoku) [Multi-Audio] 1080p [h264 AAC]
            tmdbSearchName = parsePattern(tmdbSearchName, "(", ")");

            Logp.d(TAG, "<2> TMDB Name --> " + tmdbSearchName);
        }

        // Handles a leading bar-enclosed tag: "|FR| Dune" has prefix "", inner "FR" (giving
        // "fr-FR") and postfix " Dune".
        if(mTmdbLanguage.isEmpty() && tmdbSearchName.startsWith("|") && tmdbSearchName.substring(1).contains("|")) {
            tmdbSearchName = parsePattern(tmdbSearchName, "|", "|");

            Logp.d(TAG, "<3> TMDB Name --> " + tmdbSearchName);
        }

        // Handles a language code directly before the first bar when that bar is at index 2 to 4.
        // The candidate is always the two characters just before the bar, so "FR|Dune" tests "FR",
        // sets "fr-FR" and keeps "Dune". When the candidate is not a code, the name is left
        // unchanged.
        if(mTmdbLanguage.isEmpty()
                && tmdbSearchName.contains("|")
                && tmdbSearchName.indexOf("|") >= 2 && tmdbSearchName.indexOf("|") < 5) {

            int end = tmdbSearchName.indexOf("|");
            int start = end - 2;
            String candidate = tmdbSearchName.substring(start, end);
            Logp.d(TAG, "<4> TMDB Language candidate --> " + candidate);
            Logp.d(TAG, "<4> start : " + start + ", end : " + end);

            if(!getLangCode(candidate).isEmpty()) {
                mTmdbLanguage = getLangCode(candidate);
                Logp.d(TAG, "Found LANG CODE ==========> : " + mTmdbLanguage);

                tmdbSearchName = tmdbSearchName.substring(end+1);
                Logp.d(TAG, "<4> TMDB Name --> " + tmdbSearchName);
            }
        }

        // Splits at the first "/" and keeps one side. The side after it is chosen when it mentions
        // "LT/EN" or when LanguageDetector does not judge the trimmed front side as English;
        // otherwise the front side is kept. Any "LT/EN" left in the chosen side is cut off
        // together with what follows it.
        if(mTmdbLanguage.isEmpty() && tmdbSearchName.contains("/")) {
            String prefix = tmdbSearchName.substring(0, tmdbSearchName.indexOf("/"));
            String postfix = tmdbSearchName.substring(tmdbSearchName.indexOf("/")+1);
            Logp.d(TAG, "prefix ==========> " + prefix);
            Logp.d(TAG, "postfix ==========> " + postfix);

            //  Dune: Prophecy / Ntra: Prvdoba (SD LT/EN)
            if(postfix.contains("LT/EN") || (!LanguageDetector.isEnglish(prefix.trim()))) {
                tmdbSearchName = postfix;
            } else {
                tmdbSearchName = prefix;
            }

            if(tmdbSearchName.contains("LT/EN")) {
                tmdbSearchName = tmdbSearchName.substring(0, tmdbSearchName.indexOf("LT/EN"));
                Logp.d(TAG, "<5-1> TMDB Name --> " + tmdbSearchName);
            }
            Logp.d(TAG, "<5> TMDB Name --> " + tmdbSearchName);
        }

        // Keeps only the text after the first ":", whether or not the part before it is a language
        // code. "FR: Dune" sets "fr-FR" and keeps " Dune", while "Dune: Part Two" keeps " Part
        // Two".
        if(mTmdbLanguage.isEmpty() && tmdbSearchName.contains(":")) {
            String prefix = tmdbSearchName.substring(0, tmdbSearchName.indexOf(":"));
            tmdbSearchName = tmdbSearchName.substring(tmdbSearchName.indexOf(":") + 1);
            Logp.d(TAG, "prefix ==========> " + prefix);
            Logp.d(TAG, "postfix ==========> " + tmdbSearchName);

            if(!getLangCode(prefix).isEmpty()) {
                mTmdbLanguage = getLangCode(prefix);
                Logp.d(TAG, "Found LANG CODE ==========> : " + mTmdbLanguage);

            }
            Logp.d(TAG, "<6> TMDB Name --> " + tmdbSearchName);
        }

        // From here the steps run whatever language was found, so a tag in the second round can
        // still replace the language through parsePattern.
        tmdbSearchName = tmdbSearchName.trim();
        Logp.d(TAG, " TMDB Name --> "  + tmdbSearchName);
        if(havePattern(tmdbSearchName, "[", "]")) {
            //  Cash [Multi-Audio]
            Logp.d(TAG, "<7> TMDB Name --> "  + tmdbSearchName);
            tmdbSearchName = parsePattern(tmdbSearchName, "[", "]");
            tmdbSearchName = tmdbSearchName.trim();
            Logp.d(TAG, "<7-1> TMDB Name --> "  + tmdbSearchName);
        }
        if(havePattern(tmdbSearchName, "(", ")")) {
            //  Deadpool (4K-DBV) 2018
            Logp.d(TAG, "<8> TMDB Name --> "  + tmdbSearchName);
            tmdbSearchName = parsePattern(tmdbSearchName, "(", ")");
            tmdbSearchName = tmdbSearchName.trim();
            Logp.d(TAG, "<8-1> TMDB Name --> "  + tmdbSearchName);
        }

        // Needs two bars, for example "Cash |Multi-Audio|"; a single bar left over from earlier
        // steps is not touched.
        if(havePattern(tmdbSearchName, "|", "|")) {
            //  Cash |Multi-Audio|
            Logp.d(TAG, "<9> TMDB Name --> "  + tmdbSearchName);
            tmdbSearchName = parsePattern(tmdbSearchName, "|", "|");
            tmdbSearchName = tmdbSearchName.trim();
            Logp.d(TAG, "<9-1> TMDB Name --> "  + tmdbSearchName);
        }

        // A category in the form "XX - Name" overrides any language taken from the title. For
        // example, "FR - Action" gives "fr-FR".
        if(categoryName.contains(" - ")) {
            Logp.e(TAG, "[Group] categoryName: " + categoryName);

            // Containing " - " guarantees at least three characters, so this substring is always
            // in range.
            String candidate = categoryName.substring(0, 2);
            Logp.e(TAG, "[Group] language candidate : " + candidate);

            if(!getLangCode(candidate).isEmpty()) {
                mTmdbLanguage = getLangCode(candidate);
                Logp.d(TAG, "<10> Found LANG CODE ==========> : " + mTmdbLanguage);
            }
        }


        // Cuts a trailing number of 10 or more together with the single character before its first
        // occurrence. "Dune 2021" collects "1202", gets "2021", finds it at index 5 and keeps
        // "Dune".
        if(!isAllDigit(tmdbSearchName)) {
            // Inspect whether the last character is a number.
            boolean isLastCharDigit = Character.isDigit(tmdbSearchName.charAt(tmdbSearchName.length() - 1));
            if(isLastCharDigit) {
                /**
                 * A trailing number of two or more digits is cut off together with
                 * the character before it; a single-digit number is kept.
                 * E.g, "Barbie the 1" -> "Barbie the 1"
                 */
                String rNumber = "";
                /** Extract the trailing digits (in reverse order). */
                for(int i=(tmdbSearchName.length() - 1); i>0; i--){
                    // Index 0 is never examined, so an all-digit name is not reached here anyway;
                    // the loop stops at the first non-digit from the end.
                    if(Character.isDigit(tmdbSearchName.charAt(i)))
                        rNumber += tmdbSearchName.charAt(i);
                    else {
                        Logp.e(TAG, "rNumber = " + rNumber);
                        break;
                    }
                }
                if(!rNumber.isEmpty()) {
                    String number = Utils.reverse(rNumber);
                    Logp.e(TAG, "number = " + number);
                    // A number too large for int fails to parse and stays 0, so a very long
                    // trailing number is kept.
                    int intNumber = 0;
                    try {
                        intNumber = Integer.parseInt(number);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(intNumber >= 10) {
                        // indexOf finds the first occurrence of the digits, which can be earlier
                        // than the trailing one. An occurrence at index 0 leaves the name
                        // unchanged.
                        if(tmdbSearchName.indexOf(number) > 0) {
                            tmdbSearchName  = tmdbSearchName.substring(0, tmdbSearchName.indexOf(number) - 1);
                            Logp.e(TAG, "<10> TMDB Name --> " + tmdbSearchName);
                        }
                    }
                }
            }
        }

        // Truncates at the first character that is not a letter, digit or space, ignoring
        // positions 0 to 3 so that short forms like "Mr. Bean" survive. "Dune - Part" is cut at
        // index 5 to "Dune ".
        for (int i = 0; i < tmdbSearchName.length(); i++) {
            if(!Character.isDigit(tmdbSearchName.charAt(i))
                    && !Character.isAlphabetic(tmdbSearchName.charAt(i))
                    && !Character.isSpaceChar(tmdbSearchName.charAt(i)) && i > 3) {
                tmdbSearchName = tmdbSearchName.substring(0, i);
                Logp.e(TAG, "TmdbNamee : " + tmdbSearchName + ", index : " + i);
                break;
            }
        }

        // Catches a listed year that is not at the end, such as "Dune 2021 Remux", which becomes
        // "Dune". A year at index 0 is kept because the check is > 0.
        for (String year : mYearList) {
            if(tmdbSearchName.indexOf(year) > 0) {
                tmdbSearchName  = tmdbSearchName.substring(0, tmdbSearchName.indexOf(year) - 1);
                Logp.w(TAG, "Extraction : " + year);
                break;
            }
        }

        // The default comes from ServerManager; the search methods later take its first two
        // characters, so any language here needs at least two characters.
        if(mTmdbLanguage.isEmpty())
            mTmdbLanguage = ServerManager.getDefaultTmdbLanguage(context);
        Logp.e(TAG, "mTmdbLanguage: " + mTmdbLanguage);
        return new TmdbSearchInfo(categoryName, tmdbSearchName, mTmdbLanguage);
    }
    /**
     * Scans every token without stopping early and reports whether the raw VOD name contains any
     * of them.
     */
    public boolean haveKeyword(String name) {
        boolean haveKeyword = false;

        for(String keyword : mLanguageList) {
            if(name.contains(keyword))
                haveKeyword = true;
        }

        return haveKeyword;
    }



    /**
     * For a successful search, result is true and the id and overview come from the matched item.
     * When nothing matches, result is false with null info, id 0 and an empty overview. onFailure
     * receives the HTTP status, or 0 when the request itself failed.
     */
    public interface onSearchCallback {
        void onResponse(boolean result, TmdbSearchInfo searchInfo, int tmdb_Id, String overview);
        void onFailure(int code);
    }
    /**
     * Sends one TMDB movie search for the cleaned name in the chosen language. It accepts the
     * first result that either matches the language and qualifies by keyword or category, or whose
     * title or original title equals the search name exactly.
     */
    public void searchMovie(VODInfo vodInfo, TmdbSearchInfo searchInfo, final onSearchCallback callback) {
        // A new Retrofit instance is built for each call, without the logging client used by
        // getMovieDetail.
        TmdbMovieSearch tmdbService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(TmdbMovieSearch.class);

        Logp.d(TAG, "Movie Search for " + searchInfo.getVodName());
        tmdbService.searchMovie("movie", "YOUR_TMDB_API_KEY",
                    searchInfo.getLanguage(), searchInfo.getVodName(), 1, false)
                .enqueue(new Callback<TmdbMovieSearchResult>() {
                    @Override
                    public void onResponse(Call<TmdbMovieSearchResult> call,
                                           Response<TmdbMovieSearchResult> response) {
                        Logp.e(TAG,"[Movie/Search] onResponse: " + response.code());
                        if(response.code() == 200) {
                            // The body is read without a null check on a 200 response.
                            List<TmdbMovieSearchResult.Result> results = response.body().getResults();
                            if(!results.isEmpty()) {
                                int index = 0;
                                for (TmdbMovieSearchResult.Result item : results) {
                                    final String name       = item.getTitle();
                                    final String otitle     = item.getOriginalTitle();
                                    // Reduces a code such as "fr-FR" to "fr" to compare with
                                    // TMDB's original language field.
                                    final String tmp_language = searchInfo.getLanguage().substring(0, 2);

                                    index++;
                                    Logp.e(TAG,"========================= " + index + " ===================================");
                                    Logp.e(TAG,"[Movie/Search] ID             => " + item.getId());
                                    Logp.e(TAG,"[Movie/Search] VOD Name       => " + searchInfo.getVodName());
                                    Logp.e(TAG,"[Movie/Search] Original Title => " + otitle);
                                    Logp.e(TAG,"[Movie/Search] Title          => " + name);
                                    Logp.e(TAG,"[Movie/Search] tmp language   => " + tmp_language);
                                    Logp.e(TAG,"[Movie/Search] ori language   => " + item.getOriginalLanguage());

                                    boolean haveKeyword = haveKeyword(vodInfo.getName());
                                    Logp.w(TAG,"[Movie/Search] keyword => " + haveKeyword);
                                    Logp.w(TAG,"[Movie/Search] name => " + vodInfo.getName());

                                    // A language match alone is not enough: the raw name must also
                                    // carry a language token or the category must be of the "XX -
                                    // Name" form. An exact title match qualifies on its own,
                                    // case-sensitively.
                                    if (    (item.getOriginalLanguage().equals(tmp_language)
                                            && (haveKeyword || searchInfo.getCategory().contains(" - ")))
                                            || searchInfo.getVodName().equals(otitle)
                                            || searchInfo.getVodName().equals(name)) {
                                        Logp.d(TAG,"[Movie/Search] found Original Title => " + otitle);
                                        Logp.d(TAG,"[Movie/Search] found Title => " + name);
                                        Logp.d(TAG,"[Movie/Search] OriginalLanguage => " + item.getOriginalLanguage());
                                        Logp.d(TAG,"[Movie/Search] found TMDB ID => " + item.getId());
                                        callback.onResponse(true, searchInfo, item.getId(), item.getOverview());
                                        // Returning stops the loop, so only the first qualifying
                                        // result is reported.
                                        return;
                                    }
                                }
                            }
                            // Reached both for an empty result list and when no result qualified.
                            Logp.e(TAG,"[2][Movie/Search] No result");
                            callback.onResponse(false, null, 0, "");
                        } else {
                            callback.onFailure(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<TmdbMovieSearchResult> call, Throwable t) {
                        Logp.e(TAG,"onFailure: " + t.getMessage());
                        callback.onFailure(0);
                    }
                });
    }
    /**
     * result is false with a null detail only when a 200 response has no body; other statuses go
     * to onFailure.
     */
    public interface onMovieDetailCallback {
        void onResponse(boolean result, int tmdb_Id, TmdbMovieDetailResult detailInfo);
        void onFailure(int code);
    }
    /**
     * Fetches full movie details for an id found by searchMovie, in the language carried by the
     * same TmdbSearchInfo.
     */
    public void getMovieDetail(int tmdb_Id, TmdbSearchInfo searchInfo,
                               final onMovieDetailCallback callback) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The interceptor is set to Level.NONE, so this client logs nothing until the level in
        // httpLoggingInterceptor is raised.
        httpClient.addInterceptor(httpLoggingInterceptor());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create()).build();
        TmdbMovieDetail tmdbService = retrofit.create(TmdbMovieDetail.class);
        tmdbService.detailMovie(tmdb_Id, "YOUR_TMDB_API_KEY", searchInfo.getLanguage())
                .enqueue(new Callback<TmdbMovieDetailResult>() {
                    @Override
                    public void onResponse(Call<TmdbMovieDetailResult> call,
                                           Response<TmdbMovieDetailResult> response) {
                        Logp.w(TAG,"[Movie/detail] onResponse: " + response.code());
                        if(response.code() == 200) {
                            TmdbMovieDetailResult movieDetailResult = response.body();
                            if (movieDetailResult != null) {
                                Logp.e(TAG,"[Movie/detail] Original Title => " + movieDetailResult.getOriginalTitle());
                                Logp.e(TAG,"[Movie/detail] Title => " + movieDetailResult.getTitle());
                                Logp.e(TAG,"[Movie/detail] Runtime => " + movieDetailResult.getRuntime());
                                Logp.e(TAG,"[Movie/detail] Backdrop Path => " + movieDetailResult.getBackdropPath());
                                Logp.e(TAG,"[Movie/detail] Poster Path => " + movieDetailResult.getPosterPath());
                                callback.onResponse(true, tmdb_Id, movieDetailResult);
                            } else {
                                callback.onResponse(false, tmdb_Id, null);
                            }
                        } else {
                            callback.onFailure(response.code());
                        }
                    }
                    @Override
                    public void onFailure(Call<TmdbMovieDetailResult> call, Throwable t) {
                        Logp.e(TAG,"onFailure: " + t.getMessage());
                        callback.onFailure(0);
                    }
                });
    }
    public interface onMovieImageCallback {
        void onResponse(boolean result, int tmdbId, TmdbMovieImageResult movieImageResult);
        void onFailure(int code);
    }
    /**
     * Fetches the image set for a movie id. A non-200 status reaches neither callback method, so
     * callers get no notice for it.
     */
    public void getMovieImage(int tmdbId, final onMovieImageCallback callback) {
        TmdbMovieImage tmdbService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(TmdbMovieImage.class);
        tmdbService.imageMovie(tmdbId, "YOUR_TMDB_API_KEY")
                .enqueue(new Callback<TmdbMovieImageResult>() {
                    @Override
                    public void onResponse(Call<TmdbMovieImageResult> call,
                                           Response<TmdbMovieImageResult> response) {
                        Logp.w(TAG,"[Movie/image] onResponse: " + response.code());
                        if(response.code() == 200) {
                            TmdbMovieImageResult movieImageResult = response.body();
                            if (movieImageResult != null) {
                                Logp.e(TAG,"[Movie/image] ID => " + movieImageResult.getId());
                                callback.onResponse(true, tmdbId, movieImageResult);
                            } else {
                                callback.onResponse(false, tmdbId, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TmdbMovieImageResult> call, Throwable t) {
                        Logp.e(TAG,"onFailure: " + t.getMessage());
                        callback.onFailure(0);
                    }
                });
    }

    /**
     * Same callback shape as onMovieImageCallback, carrying the series image result.
     */
    public interface onSeriesImageCallback {
        void onResponse(boolean result, int tmdbId, TmdbSeriesImageResult seriesImageResult);
        void onFailure(int code);
    }
    /**
     * Fetches the image set for a series id. As with movie images, a non-200 status produces no
     * callback at all.
     */
    public void geSeriesImage(int tmdbId, final onSeriesImageCallback callback) {
        TmdbSeriesImage tmdbService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(TmdbSeriesImage.class);
        tmdbService.imageSeries(tmdbId, "YOUR_TMDB_API_KEY")
                .enqueue(new Callback<TmdbSeriesImageResult>() {
                    @Override
                    public void onResponse(Call<TmdbSeriesImageResult> call,
                                           Response<TmdbSeriesImageResult> response) {
                        Logp.w(TAG,"[Series/image] onResponse: " + response.code());
                        if(response.code() == 200) {
                            TmdbSeriesImageResult seriesImageResult = response.body();
                            if (seriesImageResult != null) {
                                Logp.e(TAG,"[Series/image] ID => " + seriesImageResult.getId());
                                callback.onResponse(true, tmdbId, seriesImageResult);
                            } else {
                                callback.onResponse(false, tmdbId, null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<TmdbSeriesImageResult> call, Throwable t) {
                        Logp.e(TAG,"onFailure: " + t.getMessage());
                        callback.onFailure(0);
                    }
                });
    }

    public interface onSeriesDetailCallback {
        void onResponse(boolean result, int tmdbId, TmdbSeriesDetailResult seriesDetailInfo);
        void onFailure(int code);
    }
    /**
     * Fetches series details for an id found by searchSeries, in the language from the same search
     * info; it uses no logging client.
     */
    public void getSeriesDetail(int tmdbId, TmdbSearchInfo searchInfo,
                                final onSeriesDetailCallback callback) {
        TmdbSeriesDetail tmdbService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(TmdbSeriesDetail.class);
        tmdbService.detailSeries(tmdbId, "YOUR_TMDB_API_KEY", searchInfo.getLanguage())
                .enqueue(new Callback<TmdbSeriesDetailResult>() {
                    @Override
                    public void onResponse(Call<TmdbSeriesDetailResult> call,
                                           Response<TmdbSeriesDetailResult> response) {
                        Logp.d(TAG,"[Series/Detail] onResponse: " + response.code());
                        if(response.code() == 200) {
                            TmdbSeriesDetailResult seriesDetailResult = response.body();
                            if (seriesDetailResult != null) {
                                Logp.e(TAG,"[Series/detail] Name => " + seriesDetailResult.getOriginalName());
                                Logp.e(TAG,"[Series/detail] poster => " + seriesDetailResult.getPosterPath());
                                Logp.e(TAG,"[Series/detail] numberOfSeasons => " + seriesDetailResult.getNumberOfSeasons());
                                Logp.e(TAG,"[Series/detail] numberOfEpisode => " + seriesDetailResult.getNumberOfEpisodes());
                                Logp.e(TAG,"[Series/detail] Overview => " + seriesDetailResult.getOverview());
                                Logp.e(TAG,"[Movie/detail] Poster URL => " + seriesDetailResult.getBackdropPath());
                                callback.onResponse(true, tmdbId, seriesDetailResult);
                            } else {
                                callback.onResponse(false, tmdbId, null);
                            }
                        } else {
                            callback.onFailure(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<TmdbSeriesDetailResult> call, Throwable t) {
                        Logp.e(TAG,"onFailure: " + t.getMessage());
                        callback.onFailure(0);
                    }
                });
    }
    /**
     * Sends a TMDB TV search for the cleaned name and reports through onSearchCallback, using the
     * same rules as searchMovie. It applies the same first-match selection over names instead of
     * titles and does not count results in its logging.
     */
    public void searchSeries(VODInfo vodInfo, TmdbSearchInfo searchInfo, final onSearchCallback callback) {
        TmdbSeriesSearch tmdbService = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(TmdbSeriesSearch.class);

        Logp.d(TAG, "Series Search for " + searchInfo.getVodName());
        tmdbService.searchSeries("tv", "YOUR_TMDB_API_KEY", searchInfo.getLanguage(), searchInfo.getVodName())
                .enqueue(new Callback<TmdbSeriesSearchResult>() {
                    @Override
                    public void onResponse(Call<TmdbSeriesSearchResult> call,
                                           Response<TmdbSeriesSearchResult> response) {
                        Logp.d(TAG,"[Series/Search] onResponse: " + response.code());
                        if (response.code() == 200) {
                            List<TmdbSeriesSearchResult.Result> results = response.body().getResults();
                            if (!results.isEmpty()) {
                                for (TmdbSeriesSearchResult.Result item : results) {
                                    final String name = item.getName();
                                    final String original_title = item.getOriginalName();
                                    final String tmp_language = searchInfo.getLanguage().substring(0, 2);
                                    Logp.e(TAG,"=============================================================");
                                    Logp.e(TAG,"[Series/Search] ID => " + item.getId());
                                    Logp.e(TAG,"[Series/Search] Original Title => " + original_title);
                                    Logp.e(TAG,"[Series/Search] Title => " + name);
                                    Logp.e(TAG,"[Series/Search] language => " + item.getOriginalLanguage());

                                    boolean haveKeyword = haveKeyword(vodInfo.getName());
                                    Logp.w(TAG,"[Series/Search] keyword => " + haveKeyword);
                                    Logp.w(TAG,"[Series/Search] name => " + vodInfo.getName());

                                    // This is the same acceptance rule as in searchMovie, applied
                                    // to the series name and original name; the first qualifying
                                    // item ends the loop.
                                    if (   (item.getOriginalLanguage().equals(tmp_language)
                                            && (haveKeyword || searchInfo.getCategory().contains(" - ")))
                                            || searchInfo.getVodName().equals(original_title)
                                            || searchInfo.getVodName().equals(name)) {
                                        Logp.e(TAG,"[Series/Search] found Original Title => " + original_title);
                                        Logp.e(TAG,"[Series/Search] found Title => " + name);
                                        Logp.e(TAG,"[Series/Search] OriginalLanguage => " + item.getOriginalLanguage());
                                        Logp.e(TAG,"[Series/Search] found ID => " + item.getId());
                                        callback.onResponse(true, searchInfo, item.getId(), item.getOverview());
                                        return;
                                    }
                                }
                            }
                            // Reached for an empty result list or when no item qualified; it
                            // reports false with null info and id 0.
                            callback.onResponse(false, null, 0, "");
                        } else {
                            callback.onFailure(response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<TmdbSeriesSearchResult> call, Throwable t) {
                        Logp.e(TAG, "onFailure: " + t.getMessage());
                        callback.onFailure(0);
                    }
                });
    }

    /**
     * Routes OkHttp log lines to Logp under the tag "OkHttp". With Level.NONE no lines are
     * produced, so changing the level here is the only switch for request logging in
     * getMovieDetail.
     */
    private static HttpLoggingInterceptor httpLoggingInterceptor() {
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Logp.d("OkHttp", message);
            }
        }).setLevel(HttpLoggingInterceptor.Level.NONE);
    }
}
