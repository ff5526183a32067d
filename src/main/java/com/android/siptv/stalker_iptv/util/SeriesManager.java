/*
 * Static store for the open series: a list of season VODInfo objects kept sorted by the season
 * number read from each name, and a list of TMDB season details with a separately set TMDB season
 * count. Setters replace list contents in place and lookups scan linearly, returning the first
 * match. Only the two season-list writers lock on that list.
 */
package com.android.siptv.stalker_iptv.util;

import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.tmdb.TmdbSeriesSeasonDetailResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SeriesManager {
    private static final String TAG = SeriesManager.class.getSimpleName();
    private static ArrayList<VODInfo> mSeasonInfoList = new ArrayList<>();
    private static List<TmdbSeriesSeasonDetailResult> mSeriesSeasonDetail = new ArrayList<>();
    private static int mTmdbSeasonCount = 0;
    /**
     * Ascending by parsed season number; each comparison parses both names.
     */
    private static Comparator<VODInfo> comparator = (o1, o2) -> {
        if(getSeasonNo(o1) > getSeasonNo(o2)) {
            return 1;
        } else if(getSeasonNo(o1) < getSeasonNo(o2)) {
            return -1;
        }
        return 0;
    };

    /**
     * Copies the caller's entries into the shared list, then sorts it, leaving the caller's list
     * as it was.
     */
    public static void setSeasonInfoList(ArrayList<VODInfo> seasons) {
        synchronized (mSeasonInfoList) {
            mSeasonInfoList.clear();
            mSeasonInfoList.addAll(seasons);
            mSeasonInfoList.sort(comparator);
        }
    }

    public static void clearSeasonInfoList() {
        synchronized (mSeasonInfoList) {
            mSeasonInfoList.clear();
        }
    }

    // Parses the leading digits after the 7-character name prefix
    public static int getSeasonNo(VODInfo seasonVodInfo) {
        // Drops the first 7 characters, so a name shorter than 7 throws here. For a name such as
        // "Season 12 - Part" the rest is "12 - Part", giving 12; exactly 7 characters leave an
        // empty rest and return 1.
        String seasonStr = seasonVodInfo.getName().substring(7);
        String seaNumStr = "";

        if(seasonStr.isEmpty()) {
            Logp.e(TAG, "Not found season number");
            return 1;
        }

        // Keeps digits only up to the first non-digit.
        for(int i=0; i < seasonStr.length(); i++){
            char ch = seasonStr.charAt(i);

            if(ch >= '0' && ch <= '9') {
                seaNumStr = seaNumStr + ch;
            } else {
                break;
            }
        }

        // If no leading digit was found, or the digits overflow an int, parseInt throws and 0 is
        // returned.
        int seasonNum = 0;
        try {
            seasonNum = Integer.parseInt(seaNumStr);
        } catch (Exception e) {
            Logp.w(TAG, "Found Season number : " + seaNumStr);
            e.printStackTrace();
        }

        return seasonNum;
    }

    public static VODInfo getSeasonInfo(int seasonNumber) {
        for(VODInfo vodInfo : mSeasonInfoList) {
            // The list is sorted, so with repeated season numbers the first one after sorting is
            // returned.
            if(getSeasonNo(vodInfo) == seasonNumber) {
                Logp.e(TAG, "Match Season ID " + vodInfo.getId());
                return vodInfo;
            }
        }

        Logp.e(TAG, "Not found season num => " + seasonNumber);
        return null;
    }

    public static VODInfo getSeasonInfo(String id) {
        for(VODInfo vodInfo : mSeasonInfoList) {
            // Ids match ignoring case.
            if(vodInfo.getId().equalsIgnoreCase(id)) {
                Logp.e(TAG, "Match Season ID " + vodInfo.getId());
                return vodInfo;
            }
        }

        Logp.e(TAG, "Not found season id => " + id);
        return null;
    }

    /**
     * The live shared list is returned, so caller edits change the store and skip the sort.
     */
    public static ArrayList<VODInfo> getSeasonInfoList() {
        return mSeasonInfoList;
    }

    public static int getSeasonNum() {
        return mSeasonInfoList.size();
    }

    public static void printTmdbSeasonInfo(int seasonNumber) {
        try {
            // Any exception, such as from a missing episode list, is caught and logged with the
            // season number.
            TmdbSeriesSeasonDetailResult seasonDetailResult = getTmdbSeasonInfo(seasonNumber);

            if (seasonDetailResult != null) {
                Logp.w(TAG, "===> Season name => " + seasonDetailResult.getName());
                Logp.w(TAG, "===> Season number => " + seasonDetailResult.getSeasonNumber());
                Logp.w(TAG, "===> episode num => " + seasonDetailResult.getEpisodes().size());

                for (TmdbSeriesSeasonDetailResult.Episode episode : seasonDetailResult.getEpisodes()) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logp.e(TAG, "===> Season number => " + seasonNumber);
        }
    }

    /**
     * Contents are replaced without sorting; lookups return the first detail with a given season
     * number.
     */
    public static void setTmdbSeasonInfoList(ArrayList<TmdbSeriesSeasonDetailResult> tmdbSeasonDetails) {
        mSeriesSeasonDetail.clear();
        mSeriesSeasonDetail.addAll(tmdbSeasonDetails);
    }

    public static TmdbSeriesSeasonDetailResult getTmdbSeasonInfo(int seasonNumber) {
        for (TmdbSeriesSeasonDetailResult seasonDetailResult : mSeriesSeasonDetail) {
            if (seasonDetailResult.getSeasonNumber() == seasonNumber) {
                return seasonDetailResult;
            }
        }

        return null;
    }

    public static int getTmdbSeasonListSize() {
        return mSeriesSeasonDetail.size();
    }

    public static int getTmdbSeasonNum() {
        // Changed only by setTmdbSeasonNum, not tied to the detail list, so it can differ from
        // getTmdbSeasonListSize.
        return mTmdbSeasonCount;
    }

    public static void setTmdbSeasonNum(int tmdbSeasonNum) {
        mTmdbSeasonCount = tmdbSeasonNum;
    }

    public static void addTmdbSeasonInfo(TmdbSeriesSeasonDetailResult episodes) {
        // Appends without a duplicate check; with two details for one season, the earlier one wins
        // in getTmdbSeasonInfo.
        mSeriesSeasonDetail.add(episodes);
    }

    public static void clearTmdbSeasonInfo() {
        mSeriesSeasonDetail.clear();
    }

    public static void printSeasonInfo() {
        for(VODInfo o : mSeasonInfoList) {
            Logp.e(TAG, "Season Name : " + o.getName() + ", id : " + o.getId());
            Logp.e(TAG, "Season Series array : " + o.getSeries());
        }
    }
}
