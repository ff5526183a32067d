/*
 * Downloads a portal's TV or radio channel list on a background AsyncTask, one page per task, and
 * loads each parsed channel into ChannelManager. downloadChannelList stores the request parameters
 * in this singleton's fields, cancels the stored task and starts ChannelListAsync. That task
 * builds the URL, fetches it through HttpConnection and parses the JSON page, and its
 * onPostExecute starts the next page's task until mMaxPageCnt is reached. Every task reads and
 * writes the same instance fields, so only one download should run at a time. Progress and the
 * final result code reach the caller's onCallback on the main thread.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.db.DbManager;
import com.android.siptv.stalker_iptv.define.FavData;
import com.android.siptv.stalker_iptv.define.LockData;
import com.android.siptv.stalker_iptv.define.TVChannel;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.ChannelManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelService {
    private final String TAG = ChannelService.class.getSimpleName();

    /**
     * Receives progress as a percentage and, once paging ends, the result code of the last page: 0
     * success, 12 request exception, 13 no response, 14 empty page, 15 parse failure.
     */
    public interface onCallback {
        void onProgress(int progress);

        void onComplete(int code);
    }

    private static ChannelService sInstance = null;
    /**
     * Holds the task for the page currently loading; each page's onPostExecute replaces it, so
     * cancel() always targets the latest page.
     */
    private static AsyncTask mDownloadTask = null;

    private Context mContext;
    private int mCntPerPage;
    private int mMaxPageCnt;
    /**
     * Page being loaded, counted from 1; reset to 1 by downloadChannelList and advanced by
     * onPostExecute.
     */
    private int mCurrPage;
    /**
     * Offset added to in-loop progress: 20 when all channels come in one request, else 0.
     */
    private int mPreLoading;

    private int mTvRadioType; // 0 : ITV, 1 : RADIO
    /**
     * The server's total_items, stored only after a page parses successfully.
     */
    private int mTotalCnt;
    private String mTvRadioId; // "itv" or "radio"
    private String mGenreId;
    private onCallback mChannelCallback;

    /**
     * mRequestMap is replaced by the application's header map on each run; mResponseMap holds the
     * last page's HEADER and BODY.
     */
    private Map<String, String> mRequestMap = new HashMap<>(), mResponseMap;


    private ChannelService() {
    }

    public static ChannelService getInstance() {
        if (sInstance == null)
            sInstance = new ChannelService();
        return sInstance;
    }

    /**
     * Fields are assigned before cancel() and before the new task starts, because ChannelListAsync
     * reads them on its worker thread instead of taking parameters.
     */
    public void downloadChannelList(Context context, int type, String genreId, onCallback callback) {
        mContext = context;
        mTvRadioType = type;
        mTvRadioId = (type == 0 ? "itv" : "radio");
        mGenreId = genreId;
        mCurrPage = 1;
        mChannelCallback = callback;

        cancel();
        mDownloadTask = new ChannelListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns true whenever a task has been stored and not yet cancelled, which also covers a task
     * that already finished; cancel(true) lets AsyncTask interrupt the worker thread.
     */
    public boolean cancel() {
        if (mDownloadTask != null && !mDownloadTask.isCancelled()) {
            Logp.w(TAG, "=========== Try cancel ==========");
            mDownloadTask.cancel(true);
            return true;
        }
        return false;
    }

    /**
     * Page count computed from the most recently parsed page.
     */
    public int getMaxPageCnt() {
        return mMaxPageCnt;
    }

    public int getCntPerPage() {
        return mCntPerPage;
    }

    public int getTotalCnt() {
        return mTotalCnt;
    }

    private class ChannelListAsync extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (isCancelled()) {
                Logp.w(TAG, "Downloading thread exit..");
                return 16;
            }

            boolean mIsFavoriteGroup = false;
            // The genre id "fav" switches to the favorites list: fav=1 and sorting by fav instead
            // of number.
            int is_fav = mGenreId.equalsIgnoreCase("fav") ? 1 : 0;
            if (is_fav == 1) {
                mIsFavoriteGroup = true;
            }
            String sort = mIsFavoriteGroup ? "fav" : "number", url = ServerManager.getPortalUrl() + "type=" + mTvRadioId;

            int preLoading = 0;
            // Radio always uses the paged ordered list across all genres; TV with genre "*"
            // fetches every channel in one get_all_channels request, which is why preLoading is
            // set and onPostExecute skips paging for it.
            if (mTvRadioId.equalsIgnoreCase("radio")) {
                url += "&action=get_ordered_list&all=1&fav=" + is_fav + "&sortby=" + sort + "&p=" + mCurrPage;
            } else {
                if ("*".equals(mGenreId)) {
                    url += "&action=get_all_channels";
                    preLoading = 1;
                } else {
                    url += "&action=get_ordered_list&genre=" + mGenreId + "&fav=" + is_fav + "&sortby=" + sort + "&p=" + mCurrPage;
                }
            }
            url += "&hd=0" + "&JsHttpRequest=1-xml";
            Logp.d(TAG, "TVLIST_STEP_CHANNEL: url=" + url);

            // Every page request carries the application's current header map.
            StalkerApplication app = (StalkerApplication) mContext.getApplicationContext();
            mRequestMap = app.getHeaderMap();

            Logp.w(TAG, "URL : " + url);
            // A thrown exception ends the page with 12; a null map, which requestGet returns for
            // an unparsable URL or a missing body, gives 13.
            try {
                mResponseMap = HttpConnection.requestGet(mContext, url, mRequestMap);
            } catch (Exception e) {
                e.printStackTrace();
                return 12;
            }
            Logp.e(TAG, mTvRadioId + " Channel list received !");

            if (isCancelled()) {
                Logp.w(TAG, "Downloading thread exit..");
                return 16;
            }
            if (mResponseMap == null) {
                Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + url);
                return 13;
            }

            try {
                JSONObject jsObj = new JSONObject(mResponseMap.get("BODY")).getJSONObject("js");
                JSONArray data = jsObj.getJSONArray("data");
                int channelCntTotal = Integer.parseInt(jsObj.getString("total_items"));
                mCntPerPage = Integer.parseInt(jsObj.getString("max_page_items"));
                if (mCurrPage == 0)
                    mCurrPage = Integer.parseInt(jsObj.getString("cur_page"));

                // Pages are counted with the larger of max_page_items and this page's size, so a
                // get_all_channels reply longer than max_page_items counts as one page. Example:
                // total 95 with 14 per page gives 6 full pages plus remainder 11, so 7; if both
                // values are 0 the division throws and the page ends with 15.
                int loadCnt = Math.max(mCntPerPage, data.length());
                int pageCnt = channelCntTotal / loadCnt;
                int pageRem = channelCntTotal % loadCnt;
                mMaxPageCnt = pageCnt + (pageRem > 0 ? 1 : 0);

                // An empty page still leaves mMaxPageCnt and mCntPerPage updated before returning
                // 14.
                if (data.length() == 0)
                    return 14;

                Logp.d(TAG, ">>>>> number of channel data: " + data.length() + ", max_page_items: " + mCntPerPage);
                for (int i = 0; i < data.length(); i++) {
                    if (isCancelled()) {
                        Logp.w(TAG, "Downloading thread exit..");
                        return 16;
                    }

                    JSONObject channelObj = data.getJSONObject(i);
                    String id = channelObj.getString("id");
                    String name = channelObj.optString("name");
                    String num = channelObj.getString("number");
                    String useHttpTmpLink = channelObj.has("use_http_tmp_link") ? channelObj.getString("use_http_tmp_link") : "";
                    String cmd = channelObj.getString("cmd");
                    String logo = "";
                    try {
                        // A logo without a URI scheme is treated as a file name on the portal and
                        // prefixed with its /misc/logos/320/ path; a parse error keeps the value
                        // read so far.
                        if (channelObj.has("logo")) {
                            logo = channelObj.optString("logo");
                            if (!logo.isEmpty()) {
                                Uri logoUri = Uri.parse(logo);
                                String scheme = logoUri.getScheme();
                                if (scheme == null || scheme.isEmpty()) {
                                    logo = ServerManager.getRealUrl() + "/misc/logos/320/" + logo;
                                    Logp.w(TAG, "INVALID LOGO URL " + logo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Strips one known player prefix from cmd, e.g. "ffmpeg " followed by the
                    // stream address leaves only the address; commands of 9 characters or fewer
                    // are kept whole, and "flusonnic" is removed without a following space.
                    if (cmd.length() > 9) {
                        if (cmd.substring(0, 5).compareTo("auto ") == 0)
                            cmd = cmd.substring(5);
                        else if (cmd.substring(0, 6).compareTo("ffrt2 ") == 0)
                            cmd = cmd.substring(6);
                        else if (cmd.substring(0, 6).compareTo("ffrt3 ") == 0)
                            cmd = cmd.substring(6);
                        else if (cmd.substring(0, 9).compareTo("flusonnic") == 0)
                            cmd = cmd.substring(9);
                        else if (cmd.substring(0, 7).compareTo("ffmpeg ") == 0)
                            cmd = cmd.substring(7);
                    }

                    int fav = Parsor.safeGetInt(channelObj, "fav", 0);
                    int genreIdNum = -1;

                    // With the old API the channel's genre is the requested genre id, which stays
                    // -1 when it is not numeric, such as "*" or "fav"; otherwise tv_genre_id is
                    // read from the channel.
                    if (ServerManager.isSupportOldChannelAPI()) {
                        try {
                            genreIdNum = Integer.parseInt(mGenreId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        genreIdNum = Parsor.safeGetInt(channelObj, "tv_genre_id", -1);
                    }

                    boolean lock = Parsor.safeGetInt(channelObj, "locked", 0) != 0;
                    boolean hasArchive = Parsor.safeGetInt(channelObj, "archive", 0) != 0;

                    // Adult-genre channels are dropped only from the all-channels list; the loop
                    // index i still advances, so the slots they would have taken stay empty.
                    if (mGenreId.equals("*") && ChannelManager.isAdult(mTvRadioType, genreIdNum)) {
                        Logp.e(TAG, "Cancel adult group channel ==> " + genreIdNum);
                        continue;
                    }
                    TVChannel channel = new TVChannel(id, name, num, cmd, useHttpTmpLink, fav, genreIdNum, lock, hasArchive, mTvRadioType, logo);
                    if (mTvRadioType == 1) {
                        ChannelManager.addRadioChannel(channel);
                    } else {
                        ChannelManager.addLiveChannel(channel);
                    }

                    // Absolute position across pages, e.g. page 3 with 14 per page and i 5 gives
                    // 33.
                    int index = (mCurrPage - 1) * mCntPerPage + i;
                    ChannelManager.addChannel(mTvRadioType, channel, index);

                    mPreLoading = preLoading != 0 ? 20 : 0;
                    // Reports progress every 100th item, from i 100 on, as the offset plus 80
                    // percent scaled by position; e.g. index 100 of 1000 in the all-channels load
                    // gives 20 + 8 = 28.
                    if (i > 0 && (i % 100) == 0) {
                        int sum = mPreLoading + (index * 80 / channelCntTotal);
                        Logp.d(TAG, ">>>>> Total count : " + channelCntTotal + ", sum : " + sum);
                        publishProgress(sum);
                    }
                }

                // Locally stored favorite and lock flags override the server's values for the
                // loaded channels after each page; a non-numeric stored channel id throws and the
                // page ends with 15.
                ArrayList<FavData> array = DbManager.getAllFavoriteData();
                Logp.d(TAG, "Fav data size : " + array.size());
                if (array != null && array.size() > 0) {
                    for (FavData favData : array) {
                        int chanId = Integer.parseInt(favData.getChanId());
                        TVChannel mChannel = ChannelManager.getChannelById(chanId);
                        if (mChannel != null)
                            mChannel.setFav(favData.getFavMask() != 0);
                    }
                }
                ArrayList<LockData> arrayL = DbManager.getAllChLockData();
                Logp.d(TAG, "Lock data size : " + arrayL.size());
                if (arrayL != null && arrayL.size() > 0) {
                    for (LockData lockData : arrayL) {
                        int chanId = Integer.parseInt(lockData.getChanId());
                        TVChannel mChannel = ChannelManager.getChannelById(chanId);
                        if (mChannel != null)
                            mChannel.setLock(lockData.getLock() != 0);
                    }
                }

                mTotalCnt = channelCntTotal;
                Logp.d(TAG, ">>>>> Finished to fetch channel list : " + mTotalCnt);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when parsing threw, including a missing required key such as id, number
            // or cmd.
            return 15;
        }

        /**
         * Called both through publishProgress and directly from onPostExecute, in both cases on
         * the main thread.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            mChannelCallback.onProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            // Paged loads, that is radio or TV with a specific genre, report page progress and
            // start the next page's task whatever this page's result was; the all-channels TV load
            // and the last page fall through to onComplete. Example: page 2 of 5 reports 40 and
            // starts page 3.
            if (!mTvRadioId.equalsIgnoreCase("itv") || !mGenreId.equals("*")) {
                int progress = 0;
                if (mMaxPageCnt != 0) {
                    progress = (mCurrPage * 100) / mMaxPageCnt;
                }
                onProgressUpdate(progress);
                if (mCurrPage < mMaxPageCnt) {
                    mCurrPage++;
                    mDownloadTask = new ChannelListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
            }
            Logp.w(TAG, "Result ========> " + integer);
            mChannelCallback.onComplete(integer);
            super.onPostExecute(integer);
        }

        /**
         * A cancelled task ends here, so onComplete is not called.
         */
        @Override
        protected void onCancelled(Integer integer) {
            Logp.w(TAG, "Code ========> " + integer);
            super.onCancelled(integer);
        }
    }
}
