/*
 * Persists and applies a user-chosen channel order for one favorite group. saveSequenceInfo
 * records each channel's list position under its id number, stores the map as JSON in the default
 * SharedPreferences and mirrors it to a file through Prefer. sortListBySequence reads the same key
 * back and sorts a list in place by those positions. The key includes the active portal type, the
 * portal number and the group name, so each portal and group keeps its own order.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class FavoriteChannelEditUtil {
    private static final String TAG = FavoriteChannelEditUtil.class.getSimpleName();
    /**
     * Shared scratch map from channel id to position, refilled by each public method before use.
     */
    private static final HashMap<Integer, Integer> sortMap = new HashMap<>();
    /**
     * Channels with no saved position get -1 and sort before all saved ones; List.sort is stable,
     * so they keep their relative order. Example: positions {10:0, 20:1} sort ids 20, 99, 10 into
     * 99, 10, 20.
     */
    private static Comparator<TVChannel> comparator = (o1, o2) -> {
        Integer pos1 = sortMap.getOrDefault(o1.getIdNum(), -1);
        Integer pos2 = sortMap.getOrDefault(o2.getIdNum(), -1);
        return pos1 - pos2;
    };

    public static void sortListBySequence(Context context, ArrayList<TVChannel> tvChannelList, int favGroup) {
        sortMap.clear();
        sortMap.putAll(loadFavoriteSequence(context, favGroup));
        tvChannelList.sort(comparator);
    }

    public static void saveSequenceInfo(Context context, ArrayList<TVChannel> tvChannelList, int favGroup) {
        sortMap.clear();

        Logp.e(TAG, "Group Id => " + favGroup);
        for (int i = 0; i < tvChannelList.size(); i++) {
            TVChannel channel = tvChannelList.get(i);
            Logp.e(TAG, i + " : Channel => " + channel.getName() + ", ID => " + channel.getIdNum());
            // A repeated id overwrites its earlier entry, so its last position wins.
            sortMap.put(channel.getIdNum(), i);
        }

        saveFavoriteSequence(context, sortMap, favGroup);
    }

    private static boolean saveFavoriteSequence(Context context, HashMap<Integer, Integer> sequenceMap, int favGroup) {
        boolean result;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        String favGroupName = Prefer.getFavGroupName(context, favGroup);
        Type type = new TypeToken<HashMap<Integer, Integer>>() {
        }.getType();
        Gson gson = new Gson();
        String jsonString = gson.toJson(sequenceMap, type);
        Logp.i(TAG, favGroupName + " >>>>> saveFavoriteSequence: " + jsonString);

        int portalType = PortalManager.getInstance(context).getActivePortalType();
        // Must match the key built in loadFavoriteSequence; for example type 1, portal 2 and group
        // Fav give favorite_sequence_1_2_Fav.
        String key = "favorite_sequence_" + portalType + "_" + PortalManager.getInstance(context).getActivePortal(portalType) + "_" + favGroupName;
        editor.putString(key, jsonString);

        // commit writes synchronously, and the file copy happens only when it succeeds.
        result = editor.commit();
        if (result)
            Prefer.saveSharedPreferencesToFile(preferences);
        return result;
    }

    private static HashMap<Integer, Integer> loadFavoriteSequence(Context context, int favGroup) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int portalType = PortalManager.getInstance(context).getActivePortalType();
        int activePortalNumber = PortalManager.getInstance(context).getActivePortal(portalType);
        String favGroupName = Prefer.getFavGroupName(context, favGroup);
        String key = "favorite_sequence_" + portalType + "_" + activePortalNumber + "_" + favGroupName;
        String jsonString = preferences.getString(key, null);

        if (jsonString != null) {
            Logp.i(TAG, favGroupName + " >>>>> loadFavoriteSequence: " + jsonString);
            Type type = new TypeToken<HashMap<Integer, Integer>>() {
            }.getType();
            Gson gson = new Gson();
            return gson.fromJson(jsonString, type);
        } else {
            // No saved order yields an empty map, so every channel gets -1 and the list keeps its
            // current order.
            return new HashMap<>();
        }
    }
}
