/*
 * Turns a parsed M3U playlist into the channel, group and VOD lists held by ChannelManager on a
 * background thread, then reapplies saved favorite and lock flags from DbManager. doInBackground
 * seeds the fixed live groups, resets the movie and series groups, then walks the items once,
 * giving each a sequential channel ID and each new group title a sequential group ID. Progress
 * from 80 to 100 reaches the caller through onProgress, and the result, 0 for a null item list or
 * 1 otherwise, through onComplete.
 */
package com.android.siptv.stalker_iptv.net;

import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.FavData;
import com.android.siptv.stalker_iptv.define.LockData;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.define.TVGenre;
import com.android.siptv.stalker_iptv.define.VODCategory;
import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.m3u.M3UItem;
import com.android.siptv.stalker_iptv.m3u.M3UPlayList;
import com.android.siptv.stalker_iptv.util.ChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ApplyM3UAsync extends AsyncTask<Void, Integer, Integer> {

    /**
     * Both methods are called on the UI thread: onProgress with values from 80 to 100, onComplete
     * with the doInBackground result.
     */
    public interface onCallback{
        public void onProgress(int percentage);
        public void onComplete(int result);
    }

    private static final String TAG = "ApplyM3UAsync";
    /**
     * Never changed in this class, so every live item is added as type 0; a value of 1 would send
     * channels to the radio list instead.
     */
    private int mTvRadioType = 0;

    private onCallback mCallBack;
    private M3UPlayList mM3uPlayList;
    public ApplyM3UAsync(M3UPlayList m3UPlayList, onCallback callBack){
        mM3uPlayList = m3UPlayList;
        mCallBack = callBack;
    }

    // 0 is live, 1 is movie or series
    private int getItemType(M3UItem item){
        int ret = 0;
        if(item.getUrl().contains("/movie/") || item.getUrl().contains("/series/"))
            ret = 1;

        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The fixed groups use IDs -1 and -2, so they never collide with playlist groups, which
        // are numbered from 1.
        TVGenre allGenre = new TVGenre(-1, "All", false);
        ChannelManager.addLiveGroup(allGenre);      //Add All
        ChannelManager.putLiveGroupMap(allGenre);      //Add All
        TVGenre favGenre = new TVGenre(-2, "Favorite", false);
        ChannelManager.addLiveGroup(favGenre);      //Add Favorite
        ChannelManager.putLiveGroupMap(favGenre);      //Add Favorite

        ChannelManager.clearVodGroup(1);      //Clear Movie
        ChannelManager.addVodGroup(1, new VODCategory("*", "All"));
        ChannelManager.addVodGroup(1, new VODCategory("fav", "Favorite"));
        ChannelManager.addVodGroup(1, new VODCategory("hst", "History"));

        ChannelManager.clearVodGroup(2);     //Clear Series
        ChannelManager.addVodGroup(2, new VODCategory("*", "All"));
        ChannelManager.addVodGroup(2, new VODCategory("fav", "Favorite"));
        ChannelManager.addVodGroup(2, new VODCategory("hst", "History"));
        Map<String, Integer> groupMap = new HashMap<String, Integer>();
        Map<String, VODCategory> categoryMap = new HashMap<String, VODCategory>();

        long totalItem;
        // A null item list returns 0 before any progress is published, leaving only the fixed
        // groups in place.
        if(mM3uPlayList.getItems() == null)
            return 0;
        else
            totalItem = mM3uPlayList.getItems().size();
        int prevProgress = 0;

        publishProgress(80);
        // Bumped for every item, VOD included, so live channel IDs skip positions held by VOD
        // items: live, movie, live gives channel IDs 1 and 3.
        int channelID = 1;
        int groupID = 1;        //next id for a new group
        int currentGroupID = -1;
        int vodID = 0;
        String currentGroup = "";
        VODCategory currentCategory = null;
        for(M3UItem item : mM3uPlayList.getItems()){
            String chanID = channelID + "";
            String chanNumber = channelID + "";
            channelID++;
            String groupTitle = item.getGroupTitle();
            // An untitled item joins a playlist group named "All" with its own ID, apart from the
            // fixed group -1.
            if(groupTitle == null || groupTitle.isEmpty()){
                groupTitle = "All";
            }
            // A title that isAdult accepts gets "(xxx)" appended unless it already contains "xxx"
            // in any case, so a title T becomes "T(xxx)".
            if(ChannelManager.isAdult(groupTitle)){
                if(!groupTitle.toLowerCase().contains("xxx"))
                    groupTitle += "(xxx)";     //If group is Adult, it will be forced to add "(xxx)" at the end.
            }
            int itemType = getItemType(item);       //0 = live, 1 = movie or series
            // Change detection ignores case, but groupMap lookups do not: "News" followed directly
            // by "news" stays one group, while "news" arriving after another group makes a new
            // one.
            if(!currentGroup.equalsIgnoreCase(groupTitle)){
                // A title seen earlier but not in the previous item reuses its ID; categoryMap
                // holds only VOD groups, so returning to a live group sets currentCategory to
                // null.
                Integer existingID = groupMap.get(groupTitle);
                if(existingID != null){
                    currentGroupID = existingID;
                    currentCategory = categoryMap.get(groupTitle);
                    currentGroup = groupTitle;
                }
                else{
                    // The first item with a title decides whether its group becomes a live TVGenre
                    // or a VODCategory.
                    currentGroupID = groupID++;
                    groupMap.put(groupTitle, currentGroupID);
                    if(itemType == 0){
                        TVGenre genre = new TVGenre(currentGroupID, groupTitle, false);
                        ChannelManager.addLiveGroupFast(genre);
                        ChannelManager.putLiveGroupMap(genre);
                        currentGroup = groupTitle;
                    }
                    else{
                        currentCategory = new VODCategory(currentGroupID+"", groupTitle);
                        categoryMap.put(groupTitle, currentCategory);
                        // getItemType returns 1 for both movie and series URLs, so every playlist
                        // category lands in VOD group 1, never in series group 2.
                        ChannelManager.addVodGroup(itemType, currentCategory);
                        currentGroup = groupTitle;

                    }
                }
            }
            if(itemType == 0){
                //Live TV or Radio
                TVChannel channel = new TVChannel(chanID, item.getName(), chanNumber, item.getUrl(), "0", 0, currentGroupID, false, false, mTvRadioType, item.getLogo());
                if(mTvRadioType == 1)
                    ChannelManager.addRadioChannelFast(channel);
                else
                    ChannelManager.addLiveChannelFast(channel);

                ChannelManager.addChannel(mTvRadioType, channel, 0);
            }
            else if(itemType == 1){
                //Movie & Series
                vodID++;
                VODInfo vodInfo = new VODInfo(vodID + "", item.getName(), item.getLogo(), item.getUrl());
                ChannelManager.addVodContents(vodInfo);
                // A VOD item under a null category is still kept in the overall VOD contents.
                if(currentCategory != null)
                    currentCategory.addVod(vodInfo);
            }
            // Uses the number of items done so far. With 100 items, item 50 gives 80 + 50*20/100 =
            // 90. An empty list skips the loop, so totalItem is never zero here.
            int currentProgress = (int) (80 + (channelID - 1) * 20 / totalItem);
            // Publishes only when the integer percentage changes, so at most about 21 updates
            // reach the UI however long the list is.
            if(currentProgress != prevProgress ){
                publishProgress(currentProgress);
                prevProgress = currentProgress;
            }
        }
        // Saved flags are matched by channel ID, which this pass derives from item position, so a
        // stored entry applies to the channel now at that position. Stored IDs must parse as
        // integers.
        ArrayList<FavData> favDatas = DbManager.getAllFavoriteData();
        if(favDatas != null && favDatas.size() > 0){
            for(FavData favData : favDatas){
                TVChannel channel = ChannelManager.getChannelById(Integer.parseInt(favData.getChanId()));
                if(channel != null){
                    // Any nonzero mask counts as favorite.
                    channel.setFav(favData.getFavMask() != 0);
                }
            }
        }
        ArrayList<LockData> locks = DbManager.getAllChLockData();
        if(locks != null && locks.size() > 0){
            for(LockData lock : locks){
                TVChannel channel = ChannelManager.getChannelById(Integer.parseInt(lock.getChanId()));
                if(channel != null){
                    channel.setLock(lock.getLock() != 0 ? true : false);
                }
            }
        }
        return 1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        mCallBack.onComplete(integer);
        super.onPostExecute(integer);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mCallBack.onProgress(values[0]);
    }

    @Override
    protected void onCancelled(Integer integer) {
        // onPostExecute does not run for a cancelled task, so onComplete is never called then.
        super.onCancelled(integer);
    }
}
