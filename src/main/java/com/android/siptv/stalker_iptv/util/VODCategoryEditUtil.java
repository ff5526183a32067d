/*
 * Keeps the user's VOD category order and hidden flags in the default SharedPreferences as Gson
 * JSON, separately for each type argument and each active portal. saveCategoryEditInfo renumbers
 * the categories by their current sorted order and stores an id-to-position map and a set of
 * hidden ids. loadCategoryEditInfo writes those back into each category's seq and hidden fields,
 * and the getSorted methods then produce the display order. Save, load and clear must receive the
 * same type, and the same portal must be active, to reach the same entries.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.siptv.stalker_iptv.define.VODCategory;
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
 * VOD Category 정렬, 보임/감춤 유틸
 */
public class VODCategoryEditUtil {
    private static final String TAG = VODCategoryEditUtil.class.getSimpleName();
    /**
     * Orders by seq ascending and breaks ties by group name in case-sensitive String order.
     */
    private static Comparator<VODCategory> comparator = (category1, category2) -> {
        if (category1.getSeq() > category2.getSeq()) return 1;
        if (category1.getSeq() < category2.getSeq()) return -1;
        return category1.getGroupName().compareTo(category2.getGroupName());
    };

    public static ArrayList<VODCategory> getSortedAllList(ArrayList<VODCategory> allList) {
        // Copying leaves the caller's list order unchanged, but the category objects themselves
        // are shared.
        ArrayList<VODCategory> sortedList = new ArrayList<>(allList);
        Collections.sort(sortedList, comparator);
        return sortedList;
    }

    public static ArrayList<VODCategory> getSortedVisibleList(ArrayList<VODCategory> allList) {
        // Hidden categories are dropped before sorting, so the result holds only the visible ones
        // in seq order.
        ArrayList<VODCategory> sortedList = new ArrayList<>();
        for (VODCategory current : allList) {
            if (!current.isHidden()) sortedList.add(current);
        }
        Collections.sort(sortedList, comparator);
        return sortedList;
    }

    /**
     * 카테고리 정렬, 보임/감출을 저장
     * @param context 컨텍스트
     * @param allList 모든 카테고리리스트
     * @return true if it successfully commits, false otherwise.
     */
    public static boolean saveCategoryEditInfo(Context context, ArrayList<VODCategory> allList, int type) {
        HashMap<String, Integer> sequence = new HashMap<>();
        HashSet<String> hidden = new HashSet<>();
        ArrayList<VODCategory> sortedList = getSortedAllList(allList);
        int size = sortedList.size();
        // Positions come from the sorted order, not the old seq values. Seqs 5, 2 and 2 for A, B
        // and C, with group name Drama for B and Kids for C, store B=0, C=1 and A=2.
        for (int i = 0; i < size; i++) {
            VODCategory current = sortedList.get(i);
            sequence.put(current.getId(), i);
            if (current.isHidden()) hidden.add(current.getId());
        }
        // If the sequence commit fails, && skips saving the hidden set and the method returns
        // false.
        return saveCategorySequence(context, sequence, type) && saveCategoryHidden(context, hidden, type);
    }

    /**
     * 카테고리 정렬, 보임/감춤 복원
     * @param context 컨텍스트
     * @param allList 모든 카테고리리스트
     */
    public static void loadCategoryEditInfo(Context context, ArrayList<VODCategory> allList, int type) {
        HashMap<String, Integer> sequence = loadCategorySequence(context, type);
        HashSet<String> hidden = loadCategoryHidden(context, type);
        Integer id;
        int size = allList.size();
        for (int i = 0; i < size; i++) {
            VODCategory current = allList.get(i);
            id = sequence.get(current.getId());
            // A category with no stored position takes its list index, which can equal another
            // category's stored position; the comparator then breaks the tie by group name.
            current.setSeq(id != null ? id : i);
            current.setHidden(hidden.contains(current.getId()));
        }
    }

    /**
     * 카테고리 정렬, 보임/감춤 리스트 기본값으로 복원
     * @param context 컨텍스트
     */
    public static boolean clearCategoryEditInfo(Context context, int type) {
        // Writes an empty map and an empty set rather than removing the keys, so a later load
        // gives every category its list index and makes it visible.
        return saveCategorySequence(context, new HashMap<>(), type) && saveCategoryHidden(context, new HashSet<>(), type);
    }

    private static boolean saveCategorySequence(Context context, HashMap<String, Integer> sequence, int type) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPref.edit();
        Type newType = new TypeToken<HashMap<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(sequence, newType);
        Logp.i(TAG, ">>>>> saveCategorySequence: "  + json);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        // With type 2 and portal type 1 the key is vod_category_sequence_2_1_ followed by the
        // active portal value, so each type keeps its own entry. loadCategorySequence must build
        // the same string.
        editor.putString("vod_category_sequence_" + type + "_" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), json);

        // Prefer.saveSharedPreferencesToFile runs only after a successful commit.
        if(editor.commit()) {
            Prefer.saveSharedPreferencesToFile(appPref);
            return true;
        }
        return false;
    }

    private static HashMap<String, Integer> loadCategorySequence(Context context, int type) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        String json =  appPref.getString("vod_category_sequence_" + type + "_" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), null);
        // If nothing has been saved for this type and portal yet, the method returns an empty map
        // and load falls back to list indices.
        if (json == null) return new HashMap<>();

        Logp.i(TAG, ">>>>> loadCategorySequence: "  + json);
        Type newType = new TypeToken<HashMap<String, Integer>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, newType);
    }

    private static boolean saveCategoryHidden(Context context, HashSet<String> hidden, int type) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPref.edit();
        Type newType = new TypeToken<HashSet<String>>(){}.getType();
        Gson gson = new Gson();
        String json = gson.toJson(hidden, newType);
        Logp.i(TAG, ">>>>> saveCategoryHidden: " + json);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        editor.putString("vod_category_hidden_" + type + "_" +  PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), json);
        if(editor.commit()) {
            Prefer.saveSharedPreferencesToFile(appPref);
            return true;
        }
        return false;
    }

    private static HashSet<String> loadCategoryHidden(Context context, int type) {
        SharedPreferences appPref = PreferenceManager.getDefaultSharedPreferences(context);
        int PORTAL_TYPE = PortalManager.getInstance(context).getActivePortalType();
        String json = appPref.getString("vod_category_hidden_" + type + "_" + PORTAL_TYPE + "_" + PortalManager.getInstance(context).getActivePortal(PORTAL_TYPE), null);
        if (json == null) return new HashSet<>();
        Logp.i(TAG, ">>>>> loadCategoryHidden: " + json);
        Type newType = new TypeToken<HashSet<String>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(json, newType);
    }
}
