/*
 * Keeps the user's genre order and hidden flags per active portal in the default SharedPreferences
 * as Gson JSON. saveGenreEditInfo renumbers the genres by their current sorted order and stores an
 * id-to-position map and a set of hidden ids. loadGenreEditInfo writes those back into each
 * genre's seq and hidden fields, and the getSorted methods then produce the display order. Keys
 * combine the active portal type and the active portal, so each portal has its own settings. A
 * save and a later load reach the same entry only while the same portal is active.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 장르 정렬 및 보임/감춤 유틸
 */
public class TVGenreEditUtil {
    private static final String TAG = TVGenreEditUtil.class.getSimpleName();
    /**
     * Orders by seq ascending and breaks ties by group name in case-sensitive String order.
     */
    private static Comparator<TVGenre> comparator = (genre1, genre2) -> {
        if (genre1.getSeq() > genre2.getSeq()) return 1;
        if (genre1.getSeq() < genre2.getSeq()) return -1;
        return genre1.getGroupName().compareTo(genre2.getGroupName());
    };

    public static ArrayList<TVGenre> getSortedAllList(ArrayList<TVGenre> allList) {
        // Copying leaves the caller's list order unchanged, but the genre objects themselves are
        // shared.
        ArrayList<TVGenre> sortedList = new ArrayList<>(allList);
        Collections.sort(sortedList, comparator);
        return sortedList;
    }

    public static ArrayList<TVGenre> getSortedVisibleList(ArrayList<TVGenre> allList) {
        ArrayList<TVGenre> sortedList = new ArrayList<>();
        for (TVGenre current : allList) {
            if (!current.isHidden()) sortedList.add(current);
        }
        Collections.sort(sortedList, comparator);
        return sortedList;
    }

    /**
     * 장르 정렬, 보임/감출을 저장
     * @param context 컨텍스트
     * @param allList 모든 장르리스트
     * @return true if it successfully commits, false otherwise.
     */
    public static boolean saveGenreEditInfo(Context context, ArrayList<TVGenre> allList) {
        HashMap<String, Integer> sequence = new HashMap<>();
        HashSet<String> hidden = new HashSet<>();
        ArrayList<TVGenre> sortedList = getSortedAllList(allList);
        int size = sortedList.size();
        // Positions come from the sorted order, not the old seq values. Seqs 5, 2 and 2 for A, B
        // and C, with group name Kids for B and News for C, store B=0, C=1 and A=2.
        for (int i = 0; i < size; i++) {
            TVGenre current = sortedList.get(i);
            sequence.put(current.getId(), i);
            if (current.isHidden()) hidden.add(current.getId());
        }
        // If the sequence commit fails, && skips saving the hidden set and the method returns
        // false.
        return saveGenreSequence(context, sequence) && saveGenreHidden(context, hidden);
    }

    /**
     * 장르 정렬, 보임/감춤 복원
     * @param context 컨텍스트
     * @param allList 모든 장르리스트
     */
    public static void loadGenreEditInfo(Context context, ArrayList<TVGenre> allList) {
        HashMap<String, Integer> sequence = loadGenreSequence(context);
        HashSet<String> hidden = loadGenreHidden(context);
        Integer id;
        int size = allList.size();
        for (int i = 0; i < size; i++) {
            TVGenre current = allList.get(i);
            id = sequence.get(current.getId());
            // A genre with no stored position takes its list index, which can equal another
            // genre's stored position; the comparator then breaks the tie by group name.
            current.setSeq(id != null ? id : i);
            current.setHidden(hidden.contains(current.getId()));
        }
    }

    /**
     * 장르 정렬, 보임/감춤 리스트 기본값으로 복원
     * @param context 컨텍스트
     */
    public static boolean clearGenreEditInfo(Context context) {
        // Writes an empty map and an empty set rather than removing the keys, so a later load
        // gives every genre its list index and makes it visible.
        return saveGenreSequence(context, new HashMap<>()) && saveGenreHidden(context, new HashSet<>());
    }

    private static boolean saveGenreSequence(Context context, HashMap<String, Integer> sequence) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPref.edit();
        Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(sequence, type);
        Logp.i(TAG, ">>>>> saveGenreSequence: "  + json);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        // For portal type 1 the key is genre_sequence1_ followed by the active portal value, and
        // loadGenreSequence must build the identical string.
        editor.putString("genre_sequence" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), json);

        // Prefer.saveSharedPreferencesToFile runs only after a successful commit.
        if(editor.commit()) {
            Prefer.saveSharedPreferencesToFile(appPref);
            return true;
        }
        return false;
    }

    private static HashMap<String, Integer> loadGenreSequence(Context context) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        String json =  appPref.getString("genre_sequence" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), null);
        // If nothing has been saved for this portal yet, the method returns an empty map and load
        // falls back to list indices.
        if (json == null) return new HashMap<>();

        Logp.i(TAG, ">>>>> loadGenreSequence: "  + json);
        Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    private static boolean saveGenreHidden(Context context, HashSet<String> hidden) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPref.edit();
        Type type = new TypeToken<HashSet<String>>(){}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(hidden, type);
        Logp.i(TAG, ">>>>> saveGenreHidden: " + json);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        editor.putString("genre_hidden" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), json);
        if(editor.commit()) {
            Prefer.saveSharedPreferencesToFile(appPref);
            return true;
        }
        return false;
    }

    private static HashSet<String> loadGenreHidden(Context context) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        String json = appPref.getString("genre_hidden" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), null);
        if (json == null) return new HashSet<>();
        Logp.i(TAG, ">>>>> loadGenreHidden: " + json);
        Type type = new TypeToken<HashSet<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }
}
