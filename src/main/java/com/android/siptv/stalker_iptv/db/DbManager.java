/*
 * Central static entry point that routes the app's storage calls to the per-server database
 * helpers: VOD watch position, player settings, VOD history and favorites, live channel favorites
 * and channel locks. getDbIndex combines the stored server type and index into one number, and
 * each helper turns that number into its file name. setServerType and setServerIndex must
 * therefore be called before the init methods, or the wrong server's files are opened. The live
 * favorite and lock wrappers throw IllegalStateException until initFavoriteDB or initChLockDB has
 * run.
 */
package com.android.siptv.stalker_iptv.db;

import android.content.Context;

import com.android.siptv.stalker_iptv.define.FavData;
import com.android.siptv.stalker_iptv.define.LockData;
import com.android.siptv.stalker_iptv.define.PlayerSetting;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.define.VodWatchData;
import com.android.siptv.stalker_iptv.util.Logp;

import java.util.ArrayList;

public class DbManager {
    private static final String TAG = DbManager.class.getSimpleName();

    /**
     * Both start at 0, which selects database index 0 until they are set.
     */
    private static int mServerType = 0;
    private static int mServerIndex = 0;

    public static void setServerType(int type) {
        mServerType = type;
    }

    public static void setServerIndex(int index) {
        mServerIndex = index;
    }


    /**
     * Removes the watch, history, VOD favorite and channel favorite files for the given server;
     * the lock and player setting files are not among them.
     */
    public static void deleteDB(Context context, int serverType, int serverIndex) {
        int dbIndex = getDbIndex(serverType, serverIndex);
        context.deleteDatabase(VodWatchDB.getDbName(dbIndex));
        context.deleteDatabase(VodHistoryDB.getDbName(dbIndex));
        context.deleteDatabase(VodFavoriteDB.getDbName(dbIndex));
        context.deleteDatabase(FavoriteDB.getDbName(dbIndex));
    }

    public static void initVodDB(Context context) {
        Logp.w(TAG, "Server Type ============> " + mServerType + " Server Index : " + mServerIndex);
        // PlayerSettingDB and VodWatchDB are pruned of old data right after setup, while the
        // history and VOD favorite helpers are only set up.
        PlayerSettingDB.setup(context, getDbIndex(mServerType, mServerIndex));
        PlayerSettingDB.getInstance().deleteOldData();
        VodWatchDB.setup(context, getDbIndex(mServerType, mServerIndex));
        VodWatchDB.getInstance().deleteOldData();
        VodHistoryDB.setup(context, getDbIndex(mServerType, mServerIndex));
        VodFavoriteDB.setup(context, getDbIndex(mServerType, mServerIndex));
    }

    public static void updateVodWatchData(String vodKey, long currentPos, long totalDuration) {
        Logp.e(TAG, "Update VOD KEY=>" + vodKey);
        VodWatchDB.getInstance().replace(vodKey, currentPos, totalDuration);
    }

    public static VodWatchData searchVodWatchData(String vodKey) {
        return VodWatchDB.getInstance().search(vodKey);
    }


    public static void updatePlayerSettingData(String chanKey, int audioTrack) {
        PlayerSettingDB.getInstance().replace(chanKey, audioTrack);
    }

    /**
     * Any exception raised during the lookup gives null, the same result as a missing row.
     */
    public static PlayerSetting searchPlayerSettingData(String chanKey) {
        try {
            PlayerSetting data = PlayerSettingDB.getInstance().search(chanKey);
            if (data == null) {
                Logp.e(TAG, "Player setting is NULL ! ");
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    //  History list
    public static ArrayList<VODInfo> getVodHistoryList(int groupId) {
        return VodHistoryDB.getInstance().list(groupId);
    }

    public static void updateVodHistoryData(VODInfo vodInfo, int groupId) {
        VodHistoryDB.getInstance().replace(vodInfo, groupId);
    }

    public static void clearVodHistoryData(int groupId) {
        VodHistoryDB.getInstance().clear(groupId);
    }


    //  Favorite list
    public static ArrayList<VODInfo> getVodFavoriteList(int groupId) {
        return VodFavoriteDB.getInstance().list(groupId);
    }

    public static boolean getVodFavorite(int groupId, String vodKey) {
        return VodFavoriteDB.getInstance().getFavorite(groupId, vodKey);
    }

    public static void updateVodFavoriteData(VODInfo vodInfo, int groupId) {
        // The item's favorite flag picks the action: true stores or overwrites the row for the
        // group, and false removes it.
        if (vodInfo.getFav()) {
            VodFavoriteDB.getInstance().replace(vodInfo, groupId);
        } else {
            VodFavoriteDB.getInstance().delete(vodInfo, groupId);
        }
    }

    public static void clearVodFavoriteData(int groupId) {
        VodFavoriteDB.getInstance().clear(groupId);
    }


    /** Live TV */
    public static void initFavoriteDB(Context context) {
        FavoriteDB.setup(context, getDbIndex(mServerType, mServerIndex));
    }

    public static void closeFavoriteDB() {
        // FavoriteDB.close obtains the writable database first, so this works even when nothing is
        // open, but it throws if initFavoriteDB has not run.
        FavoriteDB.getInstance().close();
    }

    public static void updateFavoriteData(String favKey, FavData favData) {
        FavoriteDB.getInstance().replace(favKey, favData);
    }

    public static FavData searchFavData(String chanKey) {
        Logp.e(TAG, "Search Channel KEY =>" + chanKey);
        return FavoriteDB.getInstance().search(chanKey);
    }

    public static void deleteFavData(int favGroup) {
        FavoriteDB.getInstance().deleteFavGroup(favGroup);
    }

    public static ArrayList<FavData> getAllFavoriteData() {
        return FavoriteDB.getInstance().getAll();
    }

    /** Child Lock */
    public static void initChLockDB(Context context) {
        ChLockDB.setup(context, getDbIndex(mServerType, mServerIndex));
    }

    public static void closeChLockDB() {
        ChLockDB.getInstance().close();
    }

    public static void updateChLockData(String chanKey, LockData lockData) {
        ChLockDB.getInstance().replace(chanKey, lockData);
    }

    public static LockData searchChLockData(String chanKey) {
        Logp.e(TAG, "Search Channel KEY =>" + chanKey);
        return ChLockDB.getInstance().search(chanKey);
    }

    public static ArrayList<LockData> getAllChLockData() {
        return ChLockDB.getInstance().getAll();
    }

    private static int getDbIndex(int serverType, int serverIndex) {
        // Packs type and index in base 100. Type 2 with index 3 gives 203, so FavoriteDB opens
        // chan_0203.db; type 0 with index 7 gives 7 and chan_07.db. Each pair maps to its own
        // number only while serverIndex stays between 0 and 99.
        return serverType*100 + serverIndex;
    }
}
