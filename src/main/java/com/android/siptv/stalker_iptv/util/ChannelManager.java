/*
 * Holds the app's in-memory catalogue in static lists and maps: live and radio channels, their
 * genre groups, VOD and series items and categories, and the currently selected channel and group
 * for live (tvType 0) and radio (tvType 1). Callers fill the lists through the add methods and the
 * group maps through putLiveGroupMap and putRadioGroupMap. Per-group filtering in getLiveChannels
 * and addChannel drops channels whose group id is missing from those maps, so groups must be
 * registered first. Group id -1 is All, -2 is the default Favorite group, and -3 to -12 are user
 * favorite groups: their names are kept in Prefer and their channel membership in DbManager. Most
 * getters hand back the stored collections themselves, so callers see and can change the shared
 * state.
 */
package com.android.siptv.stalker_iptv.util;

import android.content.Context;

import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.FavData;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.net.LiveNetAsync;
import com.android.siptv.stalker_iptv.portal.PortalManager;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ChannelManager {
    private static final String TAG = "ChannelManager";

    /**
     * Matched as lower-case substrings by isAdult and isAdultVod, so any group or title containing
     * one of these words anywhere counts as adult.
     */
    private static final String ADULT_KEYWORD[] = {"adult", "xxx", "protected", "restricted"};

    /**
     * Code that iterates or edits this list synchronizes on the list object itself, so that lock
     * must be taken around any new traversal.
     */
    private static ArrayList<TVChannel> liveChannels = new ArrayList<>();
    private static ArrayList<TVChannel> radioChannels = new ArrayList<>();

    private static ArrayList<TVGenre> liveGroups = new ArrayList<>();
    private static ArrayList<TVGenre> radioGroups = new ArrayList<>();

    /**
     * Both "last real" group lists are only emptied in this class, by initLastRealLiveGroups.
     */
    private static ArrayList<TVGenre> mLastRealLiveGroups = new ArrayList<>();

    private static ArrayList<TVGenre> mLastRealRadioGroups = new ArrayList<>();

    private static ArrayList<VODInfo> mVodContents = new ArrayList<>();
    private static ArrayList<VODCategory> mVodGroups = new ArrayList<>();


    private static ArrayList<VODCategory> mSeriesGroups = new ArrayList<>();
    private static ArrayList<VODInfo> mSeriesContents = new ArrayList<>();


    /**
     * Group id to genre lookup used by getLiveGroup, getLiveChannels and addChannel. A channel
     * whose group id is absent here is skipped by per-group filtering and by the cache in
     * addChannel.
     */
    private static final HashMap<Integer, TVGenre> liveGroupMap = new HashMap<>();
    private static final HashMap<Integer, TVGenre> radioGroupMap = new HashMap<>();

    /**
     * The pseudo-group holding every non-adult channel; it is also the bucket key used in
     * mAllGroupMap.
     */
    private static final int ALL_GROUP_ID = -1;
    /**
     * The default favorite group. User favorite groups take the ids below it, down to -12.
     */
    private static final int FAVORITE_GROUP_ID = -2;

    private static TVChannel selectChannel;
    private static TVChannel selectRadioChannel;

    private static TVGenre selectGroup;
    private static TVGenre selectRadioGroup;


    /**
     * Matching is case-insensitive and substring-based. For example "Adult Movies" matches
     * "adult", and "XXXtra" matches "xxx". A null name throws.
     */
    public static boolean isAdult(String groupName) {
        for (String name : ADULT_KEYWORD) {
            if (groupName.toLowerCase().contains(name))
                return true;
        }

        return false;
    }

    public static boolean isAdultVod(String vodName) {
        for (String keyword : ADULT_KEYWORD) {
            if (vodName.toLowerCase().contains(keyword)) {
                // Logs the matching keyword so callers can see why a title was hidden.
                Logp.e(TAG, "isAdultVod(1) => vodName : " + vodName + ", Keyword : " + keyword);
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the genre through the group map rather than the group list. An id that was never
     * put in the map gives false, not an exception.
     */
    public static boolean isAdult(int tvType, int groupId) {
        TVGenre group = ChannelManager.getLiveGroup(tvType, groupId);

        return group != null ? isAdult(group.getGroupName()) : false;
    }

    /**
     * Keeps one entry per (group id, channel id) pair. A duplicate is replaced, and the new object
     * goes to the end of the list rather than into the old slot.
     */
    public static void addLiveChannel(TVChannel tvChannel) {
        synchronized (liveChannels) {
            for (TVChannel channel : liveChannels) {
                if (channel.getGroupId() == tvChannel.getGroupId() && channel.getIdNum() == tvChannel.getIdNum()) {
                    // Removing inside the for-each loop is only allowed because the method returns
                    // right after. Continuing the loop would throw
                    // ConcurrentModificationException.
                    liveChannels.remove(channel);
                    liveChannels.add(tvChannel);
                    return;
                }
            }
            liveChannels.add(tvChannel);
        }
    }

    /**
     * Skips the duplicate scan, so this is only for filling a list already known to hold no copy
     * of the channel.
     */
    public static void addLiveChannelFast(TVChannel tvChannel) {
        synchronized (liveChannels) {
            liveChannels.add(tvChannel);
        }
    }

    /**
     * Deduplicates by group id with a linear scan. It touches only the list, so the group map must
     * be filled separately through putLiveGroupMap.
     */
    public static void addLiveGroup(TVGenre group) {
        boolean founded = false;

        for (TVGenre genre : liveGroups) {
            if (genre.getGroupId() == group.getGroupId()) {
                Logp.v(TAG, "Genre already exist " + group.getTitle());
                founded = true;
                break;
            }
        }

        if (!founded)
            liveGroups.add(group);
    }

    public static void addLiveGroupFast(TVGenre group) {
        liveGroups.add(group);
    }

    public static void addRadioChannel(TVChannel tvChannel) {
        radioChannels.add(tvChannel);
    }

    public static void addRadioChannelFast(TVChannel tvChannel) {
        radioChannels.add(tvChannel);
    }

    public static void addRadioGroup(TVGenre group) {
        radioGroups.add(group);
    }

    /**
     * Type 0 clears the live channels, anything else clears the radio channels. Each type's
     * per-group cache is cleared under the same lock, so the cache never outlives its list.
     */
    public static void clearLiveChannel(int type) {
        if (type == 0) {
            synchronized (liveChannels) {
                liveChannels.clear();
                mAllGroupMap.clear();
            }
        } else {
            synchronized (radioChannels) {
                radioChannels.clear();
                mAllRadioGroupMap.clear();
            }
        }
    }

    /**
     * Rebuilds the radio groups from scratch with only the "All" and "Favorite" entries. "All" is
     * added first, which is the entry getLastRadioGroup falls back to when no saved radio group is
     * found.
     */
    public static void createRadioGroup() {

        TVGenre genre;

        Logp.d(TAG, "Create Radio group !");

        clearRadioGroup();

        radioGroupMap.clear();

        genre = new TVGenre("*", "All", null, "All", null);
        addRadioGroup(genre);
        putRadioGroupMap(genre);

        genre = new TVGenre("fav", "Favorite", "0", "Favorite", null);
        addRadioGroup(genre);
        putRadioGroupMap(genre);


    }

    public static void addVodContents(VODInfo vodInfo) {
        mVodContents.add(vodInfo);
    }

    public static void addSeriesContents(VODInfo vodInfo) {
        mSeriesContents.add(vodInfo);
    }

    public static void addVodContentsGroup(VODCategory vodCategory) {
        mVodGroups.add(vodCategory);
    }

    /**
     * vodType 1 selects movies and any other value selects series. The same convention is used by
     * getVodGroups, clearVodContents and clearVodGroup.
     */
    public static void addVodGroup(int vodType, VODCategory vodCategory) {
        if (vodType == 1)
            mVodGroups.add(vodCategory);
        else
            mSeriesGroups.add(vodCategory);
    }

    public static ArrayList<VODCategory> getVodGroups(int vodType) {
        if (vodType == 1)
            return mVodGroups;
        else
            return mSeriesGroups;
    }

    public static ArrayList<VODCategory> getVodGroups() {
        return mVodGroups;
    }

    public static ArrayList<VODCategory> getSeriesGroups() {
        return mSeriesGroups;
    }

    public static void addSeriesContentsGroup(VODCategory vodCategory) {
        mSeriesGroups.add(vodCategory);
    }

    /**
     * Tags the first item in the category whose name contains currentVodName as a substring, so a
     * short name may hit a longer title first. A null list from the lookup ends in the catch block
     * and yields false.
     */
    public static boolean updateVodTmdbId(int tvType, String vodGroupID, String currentVodName, int tmdbId) {
        ArrayList<VODInfo> vodList = null;

        if (tvType == 1)
            vodList = getVodList(vodGroupID);
        else
            vodList = getSeriesList(vodGroupID);

        try {
            for (VODInfo vodInfo : vodList) {
                if (vodInfo.getName().contains(currentVodName)) {
                    Logp.w(TAG, "set Tmdb id : " + tmdbId);
                    vodInfo.setTmdbId(String.valueOf(tmdbId));
                    return true;
                }
            }
        } catch (NullPointerException e) {
            Logp.e(TAG, "Type : " + tvType + "categoryId : " + vodGroupID + ", current vodName : " + currentVodName);
            e.printStackTrace();
        }

        return false;

    }

    public static ArrayList<VODInfo> getVodList(int tvType, String categoryId) {
        if (tvType == 1) {
            return getVodList(categoryId);
        } else {
            return getSeriesList(categoryId);
        }
    }

    /**
     * "*" returns the stored movie list itself. With an Xtream login, the category id must parse
     * as an int and items are filtered by group id into a new list. Otherwise the matching
     * category's own list is returned. It gives null when no category matches or the id does not
     * parse.
     */
    public static ArrayList<VODInfo> getVodList(String categoryId) {
        ArrayList<VODInfo> listVodInfo = null;

        if (categoryId.equalsIgnoreCase("*")) {
            listVodInfo = mVodContents;
        } else {

            try {
                if (XtreamService.getInstance().isLoggedIn()) {
                    // With an id such as "12", only items whose getGroupId() is 12 are copied. A
                    // value such as "abc" throws here and leaves listVodInfo null.
                    int id = Integer.parseInt(categoryId);
                    listVodInfo = new ArrayList<>();
                    for (VODInfo vodInfo : mVodContents) {
                        if (vodInfo.getGroupId() == id)
                            listVodInfo.add(vodInfo);
                    }
                } else {
                    for (VODCategory vodCategory : mVodGroups) {
                        if (vodCategory.getId().equalsIgnoreCase(categoryId))
                            return vodCategory.getListVod();
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        return listVodInfo;
    }

    /**
     * Unlike getVodList, this starts from an empty list. A category that does not match or does
     * not parse therefore gives an empty list instead of null, while "*" still returns the stored
     * series list itself.
     */
    public static ArrayList<VODInfo> getSeriesList(String categoryId) {
        ArrayList<VODInfo> listVodInfo = new ArrayList<>();

        if (categoryId.equalsIgnoreCase("*")) {
            listVodInfo = mSeriesContents;
        } else {
            if (XtreamService.getInstance().isLoggedIn()) {
                try {
                    int id = Integer.parseInt(categoryId);
                    for (VODInfo vodInfo : mSeriesContents) {
                        if (vodInfo.getGroupId() == id)
                            listVodInfo.add(vodInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                for (VODCategory vodCategory : mSeriesGroups) {
                    if (vodCategory.getId().equalsIgnoreCase(categoryId))
                        return vodCategory.getListVod();
                }
            }
        }

        return listVodInfo;
    }

    public static int getVodCount() {
        Logp.e(TAG, "Vod contents : " + mVodContents.size());
        return mVodContents.size();
    }

    public static int getSeriesCount() {
        Logp.e(TAG, "Series contents : " + mSeriesContents.size());
        return mSeriesContents.size();
    }

    public static void clearLiveGroup() {
        liveGroups.clear();
    }

    public static void clearRadioGroup() {
        radioGroups.clear();
    }

    /**
     * Full reset of both group lists, both maps, both selections and the last-real lists. The
     * channel lists and their per-group caches are left untouched.
     */
    public static void clearLiveGroups() {
        liveGroups.clear();
        liveGroupMap.clear();
        radioGroups.clear();
        radioGroupMap.clear();

        setSelectGroup(null, 0);
        setSelectGroup(null, 1);
        setSelectChannel(null, 0);
        setSelectChannel(null, 1);

        initLastRealLiveGroups();
    }

    public static void clearLiveGroupMap() {
        liveGroupMap.clear();
        radioGroupMap.clear();
    }

    public static void clearVodContents(int vodType) {
        if (vodType == 1)
            mVodContents.clear();
        else
            mSeriesContents.clear();
    }

    public static void clearVodGroup(int vodType) {
        if (vodType == 1)
            mVodGroups.clear();
        else
            mSeriesGroups.clear();
    }

    public static void clearVod() {
        mVodContents.clear();
    }

    public static void clearVodGroup() {
        mVodGroups.clear();
    }

    public static void clearSeriesGroup() {
        mSeriesGroups.clear();
    }

    public static void initLastRealLiveGroups() {

        if (mLastRealLiveGroups != null) {
            mLastRealLiveGroups.clear();
        }

        if (mLastRealRadioGroups != null) {
            mLastRealRadioGroups.clear();
        }

    }

    /**
     * tvType 0 reads the live selection and every other value reads the radio selection. Either
     * may be null after clearLiveGroups.
     */
    public static TVChannel getSelectChannel(int tvType) {
        if (tvType == 0) {
            if (selectChannel != null)
                Logp.v(TAG, "getSelectChannel : " + selectChannel.getName() + ", group id : " + selectChannel.getGroupId());
            return selectChannel;
        } else {
            if (selectRadioChannel != null)
                Logp.v(TAG, "selectRadioChannel : " + selectRadioChannel.getName() + ", group id : " + selectRadioChannel.getGroupId());
            return selectRadioChannel;
        }

    }

    public static TVGenre getSelectGroup(int tvType) {
        if (tvType == 0) {
            if (selectGroup != null) {
                Logp.v(TAG, "Group Id : " + selectGroup.getGroupId() + ", Name : " + selectGroup.getGroupName());
                return selectGroup;
            }
        } else {
            if (selectRadioGroup != null) {
                Logp.v(TAG, "Radio Group Id : " + selectRadioGroup.getGroupId() + ", Name : " + selectRadioGroup.getGroupName());
                return selectRadioGroup;
            }
        }

        return null;
    }

    public static void setSelectChannel(TVChannel channel, int tvType) {
        if (tvType == 0) {
            Logp.v(TAG, "setSelectChannel : " + (channel != null ? channel.getName() : "null"));
            ChannelManager.selectChannel = channel;
        } else {
            Logp.v(TAG, "selectRadioChannel : " + (channel != null ? channel.getName() : "null"));
            ChannelManager.selectRadioChannel = channel;
        }
    }

    /**
     * Passing null clears the selection, as clearLiveGroups does for both types.
     */
    public static void setSelectGroup(TVGenre group, int tvType) {
        if (tvType == 0) {
            if (null != group)
                Logp.v(TAG, "setSelectGroup : " + (group != null ? group.getGroupName() : "null"));
            ChannelManager.selectGroup = group;
        } else {
            if (null != group)
                Logp.v(TAG, "selectRadioGroup : " + (group != null ? group.getGroupName() : "null"));
            ChannelManager.selectRadioGroup = group;
        }
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes the groups
     * every other caller sees.
     */
    public static ArrayList<TVGenre> getLiveGroups(int tvType) {

        ArrayList<TVGenre> tvGenres = new ArrayList<>();
        if (tvType == 1)
            tvGenres = radioGroups;
        else
            tvGenres = liveGroups;

        Logp.d(TAG, "LiveGroups size : " + tvGenres.size());

        return tvGenres;
    }

    /**
     * Linear scan by numeric id under that list's lock. A tvType other than 0 or 1 always gives
     * null.
     */
    public static TVChannel getLiveChannel(int tvType, int channelId) {
        if (tvType == 0) {
            synchronized (liveChannels) {
                for (int i = 0; i < liveChannels.size(); i++) {
                    if (liveChannels.get(i).getIdNum() == channelId)
                        return liveChannels.get(i);
                }
            }
        }

        if (tvType == 1) {
            synchronized (radioChannels) {
                for (int i = 0; i < radioChannels.size(); i++) {
                    if (radioChannels.get(i).getIdNum() == channelId)
                        return radioChannels.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Reads the size without taking the list lock.
     */
    public static int getLiveChannelCount(int tvType) {

        int count = 0;
        if (tvType == 0)
            count = liveChannels.size();
        else {
            count = radioChannels.size();
            Logp.e(TAG, "Radio count : " + count);
        }

        return count;
    }

    /**
     * Any tvType other than 1 falls back to the live list, and the stored list itself is returned.
     */
    public static ArrayList<TVChannel> getLiveChannels(int tvType) {
        ArrayList<TVChannel> tvChannels = new ArrayList<>();
        if (tvType == 0)
            tvChannels = liveChannels;
        else if (tvType == 1)
            tvChannels = radioChannels;
        else
            tvChannels = liveChannels;

        return tvChannels;
    }

    /**
     * Searches live channels only, whatever type the channel id came from.
     */
    public static TVChannel getChannelById(int channelId) {
        synchronized (liveChannels) {
            for (TVChannel channel : liveChannels) {
                if (channel.getIdNum() == channelId)
                    return channel;
            }
        }

        return null;
    }

    /**
     * Stores isLock through setReleased on the first channel with this id. tvType 1 searches radio
     * and any other value searches live.
     */
    public static void updateLockChannel(int tvType, int channelId, boolean isLock) {


        if (tvType == 1) {
            synchronized (radioChannels) {
                for (TVChannel channel : radioChannels) {
                    if (channel != null && channel.getIdNum() == channelId) {
                        channel.setReleased(isLock);
                        Logp.e(TAG, channel.getName());
                        break;
                    }
                }
            }
        } else {
            synchronized (liveChannels) {
                for (TVChannel channel : liveChannels) {
                    if (channel != null && channel.getIdNum() == channelId) {
                        channel.setReleased(isLock);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Only live channels carry a temporary URL here. Radio, or an id that is not found, gives the
     * empty string.
     */
    public static String getTmpUrl(int tvType, int channelId) {

        String tmpUrl = "";

        if (tvType == 0) {

            synchronized (liveChannels) {
                for (TVChannel channel : liveChannels) {
                    if (channel != null && channel.getIdNum() == channelId) {
                        tmpUrl = channel.getTmpUrl();
                        Logp.e(TAG, " Ch : " + channel.getChannelNum() + ", tmp url : " + tmpUrl);
                        return tmpUrl;
                    }
                }
            }
        }

        return tmpUrl;
    }

    /**
     * Only live channels are updated. For other types, or an unknown id, nothing is stored.
     */
    public static void setTmpUrl(int tvType, int channelId, String tmpUrl) {

        if (tvType == 0) {
            synchronized (liveChannels) {
                for (TVChannel channel : liveChannels) {
                    if (channel != null && channel.getIdNum() == channelId) {
                        channel.setTmpUrl(tmpUrl);
                        Logp.e(TAG, " Ch : " + channel.getChannelNum() + ", tmp url : " + tmpUrl);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh list but writes chIndex and, when the portal numbers channels per group, the
     * display number onto the shared channel objects. The most recently built list therefore
     * decides those values. count tracks each non-null channel's position in the source list, and
     * correct_count numbers only the channels that are kept, starting at 1.
     */
    public static ArrayList<TVChannel> getLiveChannels(Context context, int tvType, int groupId) {
        PortalManager portalManager = PortalManager.getInstance(context);
        int portalType = portalManager.getActivePortalType();
        boolean isGroupChNum = portalManager.isGroupChannelNumber(portalType, portalManager.getActivePortal(portalType));
        // True for -2 and for any user favorite id from -3 to -12 that has a stored name. Only the
        // live branch uses it; the radio branch tests FAVORITE_GROUP_ID directly.
        boolean bFavFilter = isFavoriteGroup(context, groupId);
        Logp.e(TAG, "Tv Type : " + tvType + ", fav : " + bFavFilter + ", group id : " + groupId);
        ArrayList<TVChannel> ts = new ArrayList<TVChannel>();
        int count = 0;
        int correct_count = 1;


        if (tvType == 1) {
            synchronized (radioChannels) {
                for (TVChannel channel : radioChannels) {
                    if (channel == null)
                        continue;

                    // Example with source list [adult A, B, C] and group numbering on: A is
                    // skipped, B gets chIndex 1 and number "1", and C gets chIndex 2 and number
                    // "2".
                    if (groupId == ALL_GROUP_ID) {

                        if (!channel.isAdult()) {

                            channel.setChIndex(count);

                            if (isGroupChNum) {
                                channel.setNumber(String.valueOf(correct_count));
                                correct_count++;
                            }

                            ts.add(channel);
                        }
                    } else if (groupId == FAVORITE_GROUP_ID && channel.getFav()) {
                        channel.setChIndex(count);
                        ts.add(channel);
                    } else {
                        if (channel.getGroupId() == groupId) {
                            // A channel whose group id is missing from the radio group map is left
                            // out even if the ids match.
                            TVGenre genre = getLiveGroup(tvType, groupId);

                            if (genre != null) {

                                channel.setChIndex(count);

                                if (isGroupChNum) {
                                    channel.setNumber(String.valueOf(correct_count));
                                    correct_count++;
                                }

                                ts.add(channel);
                            }
                        }
                    }

                    // Counted for every non-null channel, kept or not, so chIndex stays the
                    // channel's position in the full list.
                    count++;
                }

                // Favorites are ordered by the user's saved sequence, and only then numbered 1..n,
                // since the first pass gave them no numbers.
                if (groupId == FAVORITE_GROUP_ID) {
                    FavoriteChannelEditUtil.sortListBySequence(context, ts, groupId);

                    if (isGroupChNum) {
                        count = 1;
                        for (TVChannel channel : ts) {
                            channel.setNumber(String.valueOf(count));
                            count++;
                        }
                    }
                }

                Logp.d(TAG, "<4> Channel List size => " + ts.size());
            }
        } else {
            synchronized (liveChannels) {
                for (TVChannel channel : liveChannels) {
                    if (channel == null)
                        continue;

                    if (groupId == ALL_GROUP_ID) {

                        if (!channel.isAdult()) {

                            channel.setChIndex(count);

                            if (isGroupChNum) {
                                channel.setNumber(String.valueOf(correct_count));
                                correct_count++;
                            }

                            ts.add(channel);
                        }
                    } else if (bFavFilter && channel.getFav()) {
                        Logp.w(TAG, "[" + count + "] <2> Current channel name => " + channel.getName() + ", Current channel id : " + channel.getId());
                        FavData favData = DbManager.searchFavData(channel.getId());

                        if (favData != null && favData.getGroupId() == groupId) {
                            Logp.d(TAG, "[" + count + "] <2> Fav group id => " + favData.getGroupId() + ", channel name : " + channel.getName());
                            channel.setChIndex(count);
                            ts.add(channel);
                        }
                    } else {
                        if (channel.getGroupId() == groupId) {
                            TVGenre genre = getLiveGroup(tvType, groupId);

                            if (genre != null) {

                                channel.setChIndex(count);

                                if (isGroupChNum) {
                                    channel.setNumber(String.valueOf(correct_count));
                                    correct_count++;
                                }

                                ts.add(channel);
                            }
                        }
                    }
                    count++;
                }

                // Same post-sort renumbering as the radio branch, keyed on any favorite group
                // rather than only -2.
                if (bFavFilter) {
                    FavoriteChannelEditUtil.sortListBySequence(context, ts, groupId);

                    if (isGroupChNum) {
                        count = 1;
                        for (TVChannel channel : ts) {
                            Logp.w(TAG, "[" + count + "] SET channel name => " + channel.getName() + ", channel id : " + channel.getId());
                            channel.setNumber(String.valueOf(count));
                            count++;
                        }
                    }
                }

                Logp.d(TAG, "<4> Channel List size => " + ts.size());
            }
        }

        return ts;

    }

    /**
     * Inserts the group among the favorite ids (-2 to -12) so they stay in descending order. For
     * example, with ids [-1, -2, -3, -5, 10], adding -4 sets the index to 2, then 3, then stops
     * before -5, giving [-1, -2, -3, -4, -5, 10]. With no favorite group present, the index stays
     * -1 and only the map gets the genre.
     */
    public static void addFavLiveGroup(int groupId, String groupName) {



        TVGenre currenGenre = new TVGenre(groupId, groupName, false);
        int insertIndex = -1;

        for (int i = 0; i < liveGroups.size(); i++) {
            int id = liveGroups.get(i).getGroupId();
            if (id <= -2 && id >= -12) {
                if (groupId > id) {

                    Logp.e(TAG, "Insert favorite group name : " + groupName + ", Next group ID : " + id);

                    insertIndex = i;
                    break;
                }
                insertIndex = i + 1;
            }
        }

        if (insertIndex >= 0)
            liveGroups.add(insertIndex, currenGenre);

        putLiveGroupMap(currenGenre);


    }

    /**
     * Only ids from -2 to -12 can be removed, and the map entry goes with the list entry. Any
     * other id returns false and leaves both unchanged.
     */
    public static boolean removeFavLiveGroup(int groupId) {
        for (int i = 0; i < liveGroups.size(); i++) {
            int id = liveGroups.get(i).getGroupId();
            if (id <= -2 && id >= -12) {
                if (groupId == id) {

                    TVGenre remove_group = liveGroups.remove(i);

                    Logp.e(TAG, "Remove favorite group name : " + remove_group.getGroupName() + ", Group ID : " + id);

                    popLiveGroupMap(remove_group);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Hands out the first id from -3 down to -12 whose stored name is empty. It returns 0 when all
     * ten slots are named, and never returns -2, which is the built-in group.
     */
    public static int getFreeFavGroup(Context context) {
        int localGroupId = -2;

        localGroupId--;
        while (localGroupId >= -12) {
            String genre = Prefer.getFavGroupName(context, localGroupId);

            if (genre.isEmpty()) {
                return localGroupId;
            }

            localGroupId--;
        }

        return 0;
    }

    /**
     * Walks ids -3 to -12 and logs each stored name. The result is the constant 0, whatever names
     * are stored.
     */
    public static int getFavGroupNum(Context context) {
        int localGroupId = -2;
        localGroupId--;
        while (localGroupId >= -12) {
            String genre = Prefer.getFavGroupName(context, localGroupId);

            Logp.d(TAG, "FAV ID : " + localGroupId + ", Group >>>>> " + genre);

            if (!genre.isEmpty()) {
                Logp.w(TAG, "[" + 0 + "] : FAV Group >>>>> " + genre);
            }

            localGroupId--;
        }

        return 0;
    }

    /**
     * Exact, case-sensitive name match over ids -3 to -12. It returns 0 when no slot carries this
     * name.
     */
    public static int getFavGroupId(Context context, String groupName) {
        int localGroupId = -2;
        localGroupId--;
        while (localGroupId >= -12) {
            String genre = Prefer.getFavGroupName(context, localGroupId);

            Logp.d(TAG, "FAV ID : " + localGroupId + ", Group >>>>> " + groupName);

            if (!genre.isEmpty()) {
                if (genre.equals(groupName)) {
                    Logp.w(TAG, "[" + 0 + "] : FAV Group >>>>> " + groupName);
                    return localGroupId;
                }
            }

            localGroupId--;
        }

        return 0;
    }

    /**
     * Toggles the channel's favorite flag in memory. It writes a record with mask 1 or 0, lock 1
     * or 0 and the given group, then pushes that channel type's favorites to the portal. The toast
     * text is the same whichever way the flag went.
     */
    public static void saveFavGroup(Context context, TVChannel tvChannel, int groupId) {
        if (tvChannel == null)
            return;

        boolean selectedFav = tvChannel.getFav();

        tvChannel.setFav(!selectedFav);

        FavData favData = new FavData(
                tvChannel.getId(),
                tvChannel.getFav() ? 1L : 0L,
                tvChannel.isLock() ? 1 : 0,
                groupId
        );

        DbManager.updateFavoriteData(tvChannel.getId(), favData);
        sendFavorites(context, tvChannel.tvRadioType());

        Logp.e(TAG, "Channel " + tvChannel.getNumber() + " added to " + Prefer.getFavGroupName(context, groupId) + "(" + groupId + ")");
        Logp.showToast(context, "Channel " + tvChannel.getNumber() + " added to " + Prefer.getFavGroupName(context, groupId));
    }

    /**
     * Stores the favourites of tvType kept in the local DB on a Stalker portal, which keeps the
     * whole list (set_fav).
     */
    public static void sendFavorites(Context context, int tvType) {
        // Sends nothing unless a server is connected, no Xtream login is active and the active
        // portal is type 0.
        if (!ServerManager.isServerConnected() || XtreamService.getInstance().isLoggedIn()
                || PortalManager.getInstance(context).getActivePortalType() != 0) {
            return;
        }
        HashSet<String> favIds = new HashSet<>();
        // Collects every channel id whose stored favorite mask is non-zero, across all favorite
        // groups.
        for (FavData favData : DbManager.getAllFavoriteData()) {
            if (favData.getFavMask() != 0) {
                favIds.add(favData.getChanId());
            }
        }
        StringBuilder ids = new StringBuilder();
        // The id string follows this type's channel list order, for example "12,40,41". It is
        // empty when no listed channel is a favorite.
        for (TVChannel channel : getLiveChannels(tvType)) {
            if (favIds.contains(channel.getId())) {
                ids.append(ids.length() > 0 ? "," : "").append(channel.getId());
            }
        }
        LiveNetAsync.getInstance().setFavorite(context, tvType, ids.toString(),
                result -> Logp.d(TAG, "Favorites stored on the portal : " + result));
    }

    /**
     * Clears user slots -3 to -12 one by one; the default group -2 is not touched.
     */
    public static void deleteAllFavGroup(Context context) {
        int localGroupId = -2;
        localGroupId--;
        while (localGroupId >= -12) {
            Logp.e(TAG, "Delete fav group : " + localGroupId);
            deleteFavGroup(context, localGroupId);
            localGroupId--;
        }
        Logp.e(TAG, "Delete fav group finish ");

    }

    /**
     * An empty name frees the slot for getFreeFavGroup and makes isFavoriteGroup false. The DB
     * rows are then deleted and the live favorites are re-sent to the portal.
     */
    public static void deleteFavGroup(Context context, int groupId) {
        Prefer.setFavGroupName(context, groupId, "");

        DbManager.deleteFavData(groupId);
        sendFavorites(context, 0);

        //Confirm

        ArrayList<FavData> allFavData = DbManager.getAllFavoriteData();

        // Re-reads the DB only to log whether any row still carries the deleted group id.
        int count = 0;

        for (FavData favData : allFavData) {
            if (favData.getGroupId() == groupId) {
                count++;

                Logp.d(TAG, "Group isn't deleted : " + groupId);
            }
        }

        if (count == 0)
            Logp.d(TAG, "Group : " + groupId + " deleted successfully !");


    }

    /**
     * -2 always counts as a favorite group. Ids from -3 to -12 count only while Prefer holds a
     * non-empty name for them, and every other id gives false.
     */
    public static boolean isFavoriteGroup(Context context, int groupId) {

        //Default Group
        if (groupId == -2)
            return true;

        //User define
        if (groupId <= -2 &&
                groupId >= -12) {

            String groupName = Prefer.getFavGroupName(context, groupId);

            if (!groupName.isEmpty()) {
                Logp.e(TAG, "Found Group name : " + groupName + ", Fav ID : " + groupId);
                return true;
            }

            Logp.e(TAG, "Not found group Fav ID : " + groupId);

            return false;
        }


        return false;
    }

    /**
     * Looks up the group maps, not the lists, so a group added only through addLiveGroup is not
     * found here.
     */
    public static TVGenre getLiveGroup(int tvType, int groupId) {
        if (tvType == 0)
            return liveGroupMap.get(groupId);
        else if (tvType == 1)
            return radioGroupMap.get(groupId);

        return null;
    }

    /**
     * Tries the saved genre id first. Otherwise it picks the group with id -1 and saves its id,
     * then falls back to the first group without saving. It returns null only when there are no
     * groups.
     */
    public static TVGenre getLastLiveGroup(Context context) {
        String gId = PortalManager.getInstance(context).getLastGenreId();
        Logp.v(TAG, "lastGenreId ==> " + gId);
        if (!gId.isEmpty()) {

            for (TVGenre genre : liveGroups) {
                if (genre.getId().equalsIgnoreCase(gId)) {
                    Logp.v(TAG, "Found last genre ==> " + genre.getGroupName() + ", id : " + genre.getGroupId());
                    return genre;
                }
            }
        }

        /** Not found group. Select the All group **/
        try {
            if (liveGroups.size() > 0) {
                for (TVGenre genre : liveGroups) {

                    if (isAllGroup(genre.getGroupId())) {

                        Logp.d(TAG, "Select first genre ==> " + genre.getGroupName() + ", id : " + genre.getGroupId());
                        PortalManager.getInstance(context).setLastGenreId(genre.getId());

                        return genre;
                    } else
                        continue;


                }
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        if (liveGroups.size() > 0)
            return liveGroups.get(0);
        Logp.d(TAG, "Not found group : " + gId + " from preference");
        return null;
    }

    /**
     * Tries the saved radio genre id. Otherwise the first radio group, normally "All" from
     * createRadioGroup, is picked and saved. It returns null when the list is empty.
     */
    public static TVGenre getLastRadioGroup(Context context) {
        String gId = PortalManager.getInstance(context).getLastRadioGenreId();
        Logp.v(TAG, "lastGenreId ==> " + gId);
        if (!gId.isEmpty()) {

            for (TVGenre genre : radioGroups) {
                if (genre.getId().equalsIgnoreCase(gId)) {
                    Logp.v(TAG, "Found last genre ==> " + genre.getGroupName() + ", id : " + genre.getGroupId());
                    return genre;
                }
            }
        }

        /** Not found group. Select first genre group **/
        try {
            if (radioGroups.size() > 0) {
                Iterator<TVGenre> iterator = radioGroups.iterator();

                if (iterator.hasNext()) {
                    TVGenre genre = iterator.next();

                    Logp.d(TAG, "Select first genre ==> " + genre.getGroupName() + ", id : " + genre.getGroupId());
                    PortalManager.getInstance(context).setLastRadioGenreId(genre.getId());
                    return genre;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Logp.d(TAG, "Not found group : " + gId + " from preference");
        return null;
    }

    /**
     * Any tvType other than 1 gives the live map. The stored map itself is returned.
     */
    public static HashMap<Integer, TVGenre> getLiveGroupMap(int tvType) {
        HashMap<Integer, TVGenre> tvChannels = new HashMap<>();
        if (tvType == 0)
            tvChannels = liveGroupMap;
        else if (tvType == 1)
            tvChannels = radioGroupMap;
        else
            tvChannels = liveGroupMap;

        return tvChannels;
    }

    /**
     * The first genre stored for an id wins; a later genre with the same id is ignored.
     */
    public static void putLiveGroupMap(TVGenre genre) {
        if (!liveGroupMap.containsKey(genre.getGroupId())) {
            liveGroupMap.put(genre.getGroupId(), genre);
        }
    }

    /**
     * Returns true whenever the id is present, although remove(key, value) only drops the entry
     * when it maps to this same genre object.
     */
    public static boolean popLiveGroupMap(TVGenre genre) {

        boolean bResult = false;

        if (liveGroupMap.containsKey(genre.getGroupId())) {
            liveGroupMap.remove(genre.getGroupId(), genre);
            bResult = true;
        }


        return bResult;
    }


    /**
     * Same first-one-wins rule as putLiveGroupMap, for the radio map.
     */
    public static void putRadioGroupMap(TVGenre genre) {
        if (!radioGroupMap.containsKey(genre.getGroupId())) {
            radioGroupMap.put(genre.getGroupId(), genre);
        }
    }

    // Channels cached per group id; key -1 holds every non-adult channel
    private static final HashMap<Integer, ArrayList<TVChannel>> mAllGroupMap = new HashMap<>();
    /**
     * Same layout for radio channels. addChannel fills it when its first argument is not 0, and
     * clearLiveChannel empties it together with radioChannels.
     */
    private static final HashMap<Integer, ArrayList<TVChannel>> mAllRadioGroupMap = new HashMap<>();

    /**
     * The groupId argument picks the live maps when 0 and the radio maps otherwise; the channel's
     * own group id picks the bucket. Channels whose group is not in that group map are dropped
     * from every bucket, including -1.
     */
    public static void addChannel(int groupId, TVChannel channel, int idx) {

        TVGenre genre = groupId == 0 ? liveGroupMap.get(channel.getGroupId()) : radioGroupMap.get(channel.getGroupId());

        if (genre == null)
            return;

        if (groupId == 0) {

            ArrayList<TVChannel> arrayList = mAllGroupMap.get(channel.getGroupId());

            if (arrayList == null) {
                arrayList = new ArrayList<>();
                mAllGroupMap.put(channel.getGroupId(), arrayList);
            }

            arrayList.add(channel);

        } else {

            ArrayList<TVChannel> arrayList = mAllRadioGroupMap.get(channel.getGroupId());

            if (arrayList == null) {
                arrayList = new ArrayList<>();
                mAllRadioGroupMap.put(channel.getGroupId(), arrayList);
            }

            arrayList.add(channel);
        }


        //Add all item
        if (channel.isAdult())
            return;

        if (groupId == 0) {
            ArrayList<TVChannel> arrayList = mAllGroupMap.get(-1);

            if (arrayList == null) {
                arrayList = new ArrayList<>();
                mAllGroupMap.put(-1, arrayList);
            }

            arrayList.add(channel);
        } else {

            ArrayList<TVChannel> arrayList = mAllRadioGroupMap.get(-1);

            if (arrayList == null) {
                arrayList = new ArrayList<>();
                mAllRadioGroupMap.put(-1, arrayList);
            }

            arrayList.add(channel);
        }

    }

    /**
     * The favorite group is rebuilt from the -1 bucket, so adult favorites never appear in it.
     * Other groups return the cached bucket itself when keyword is null, or null when the group
     * has no bucket.
     */
    public static ArrayList<TVChannel> searchChannelInGroup(int tvType, int groupId, String keyword) {

        Logp.e(TAG, "Group ID : " + groupId + ", Search Name : " + keyword);

        ArrayList<TVChannel> matchedChannels = new ArrayList<TVChannel>();

        if (groupId == FAVORITE_GROUP_ID) {

            ArrayList<TVChannel> currentChannels = null;

            if (tvType == 0)
                currentChannels = mAllGroupMap.get(-1);
            else
                currentChannels = mAllRadioGroupMap.get(-1);

            ArrayList<TVChannel> mFavoriteChannelList = new ArrayList<>();

            for (int i = 0; i < currentChannels.size(); i++) {
                TVChannel chan = currentChannels.get(i);

                if (chan.getFav()) {
                    mFavoriteChannelList.add(chan);
                }
            }

            Logp.e(TAG, "Favorite channel list ==> size : " + mFavoriteChannelList.size());

            matchedChannels = mFavoriteChannelList;
        } else {

            if (tvType == 0)
                matchedChannels = mAllGroupMap.get(groupId);
            else
                matchedChannels = mAllRadioGroupMap.get(groupId);
        }

        // A null keyword skips filtering, so the caller gets the shared bucket list rather than a
        // copy.
        if (keyword == null)
            return matchedChannels;

        try {
            ArrayList<TVChannel> chachedMatchedChannels = new ArrayList<>();

            Logp.e(TAG, " Group channel list size ==> " + matchedChannels.size());

            for (int i = 0; i < matchedChannels.size(); i++) {
                // The keyword is compared against the upper-cased name as given, so it must
                // already be upper case to match letters. A null bucket throws here and is caught,
                // and the method then returns null.
                if (matchedChannels.get(i).getName().toUpperCase().contains(keyword))
                    chachedMatchedChannels.add(matchedChannels.get(i));
            }

            Logp.w(TAG, " Search channel list size ==> " + chachedMatchedChannels.size() + ", keyword : " + keyword);

            return chachedMatchedChannels;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return matchedChannels;
    }

    /**
     * -1 is the All group, as in ALL_GROUP_ID.
     */
    private static boolean isAllGroup(int groupId) {
        return groupId == -1;
    }

}
