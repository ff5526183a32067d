/*
 * Downloads the list of seasons or episodes for one series from the portal, one page per
 * background task, and hands the whole list to a callback. downloadSeasonList resets the paging
 * state, cancels any running task and starts a SeasonListAsync. Each task builds the page URL from
 * mMovieId, mGenreId and mCurrPage, sends a GET with the application's headers, and turns every
 * item of js.data into a VODInfo appended to mSeasonList. onPostExecute on the main thread either
 * starts the next page or delivers the result code and list. All state sits in the one shared
 * instance and is written from both the worker and the main thread.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.define.VODInfo;
import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesService {
    private final String TAG = "SeriesService";
    private static SeriesService sInstance = null;

    private Context mContext;
    /**
     * Holds the current page task, whether started by downloadSeasonList or, for later pages,
     * by onPostExecute.
     */
    private static AsyncTask mDownloadTask = null;
    /**
     * Replaced by the application's header map at the start of every page request.
     */
    private Map<String, String> mRequestMap = new HashMap<String, String>();
    /**
     * Response of the latest page; the JSON text is read from its "BODY" entry.
     */
    private Map<String, String> mResponseMap;

    private String mGenreId;
    private String mMovieId;
    /**
     * Page to request next, starting at 1 and raised by onPostExecute after each page.
     */
    private int mCurrPage;
    /**
     * Page count worked out from the latest response; the chain stops once mCurrPage reaches it.
     */
    private int mMaxPageCnt;
    private int mCntPerPage;
    /**
     * Server's total_items, stored only after a page has been parsed to the end.
     */
    private int mTotalCnt;

    /**
     * Collects items across every page of one download; cleared only by downloadSeasonList.
     */
    private ArrayList<VODInfo> mSeasonList = new ArrayList<VODInfo>();
    private onCallback mSeasonListCallback;

    public interface onCallback {
        /**
         * errCode is the result of the last page run: 0 success, 12 request threw, 13 no response
         * map, 14 empty data array, 15 parse failure.
         */
        void onResponse(int errCode, ArrayList<VODInfo> seasonlist);
    }

    /**
     * Lazily creates the one shared instance on first call, so every caller shares the same list
     * and paging state.
     */
    public static SeriesService getInstance() {
        if (sInstance == null) {
            sInstance = new SeriesService();
        }
        return sInstance;
    }

    private SeriesService() {
    }

    /**
     * Starts a fresh download; a call made while one is running replaces its callback and list
     * contents, and the old task is cancelled.
     */
    public void downloadSeasonList(Context context, String genre_id, String move_id, onCallback callback) {
        mContext = context;
        mGenreId = genre_id;
        mMovieId = move_id;
        mCurrPage = 1;
        mMaxPageCnt = 0;

        mSeasonListCallback = callback;
        mSeasonList.clear();

        // Cancelling after the list was cleared means an old task already past its cancel checks
        // may still append items to the new, empty list.
        cancel();

        mDownloadTask = new SeasonListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); //start downloading season list
    }

    /**
     * Returns true only when a task exists and was not already cancelled. cancel(true) may
     * interrupt the worker; a cancelled task runs onCancelled instead of onPostExecute, and
     * onCancelled only logs, so the callback is not called.
     */
    public boolean cancel() {
        if (mDownloadTask != null && !mDownloadTask.isCancelled()) {
            Logp.w(TAG, "=========== Try cancel ==========");
            mDownloadTask.cancel(true);
            return true;
        }

        return false;
    }

    public int getMaxPageCnt() {
        return mMaxPageCnt;
    }

    public int getCntPerPage() {
        return mCntPerPage;
    }

    public int getTotalCnt() {
        return mTotalCnt;
    }

    /**
     * One page of the download; each instance fetches the page in mCurrPage and a new instance is
     * made for each following page.
     */
    private class SeasonListAsync extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns a result code instead of throwing; every failure path maps to one of the codes
         * listed on onCallback.
         */
        @Override
        protected Integer doInBackground(Void... args) {
            Logp.v(TAG, "doInBackground - Send Url : " + ServerManager.getPortalUrl());
            int ret = 0;

            // Checked before the request, after it and for each item, so a cancel stops work at
            // those points with code 16.
            if (isCancelled()) {
                ret = 16;
                Logp.w(TAG, "Downloading thread exit..");
                return ret;
            }
            String url = "";

            // Only the page number p changes between pages; the portal URL comes from
            // ServerManager and is followed directly by the query.
            url = ServerManager.getPortalUrl() + "type=series&action=get_ordered_list&movie_id=" + mMovieId + "&season_id=0&episode_id=0&row=0&category=" + mGenreId + "&fav=0&sortby=added&hd=0&not_ended=0&p=" + mCurrPage +
                    "&JsHttpRequest=1-xml";
            Logp.d(TAG, "TVSERIESLIST_STEP_GET_SEASONLIST: url=" + url);

            // The context must belong to a StalkerApplication or this cast fails outside the try,
            // ending the task with an exception.
            StalkerApplication application = (StalkerApplication) mContext.getApplicationContext();
            mRequestMap = application.getHeaderMap();

            try {
                mResponseMap = HttpConnection.requestGet(mContext, url, mRequestMap);
            } catch (Exception e) {
                e.printStackTrace();
                return 12;
            }

            Logp.e(TAG, "Season list received !");
            if (isCancelled()) {
                ret = 16;
                Logp.w(TAG, "Downloading thread exit..");
                return ret;
            }

            if (mResponseMap == null) {
                Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + url);
                ret = 13;
                return ret;
            }

            try {
                // A response without a "BODY" entry gives null here, and the length call throws
                // inside the try, which yields 15.
                String rcvStr = mResponseMap.get("BODY");
                if (rcvStr.length() > 0) {
                    Logp.e(TAG, rcvStr);
                }

                JSONObject rcvObj = new JSONObject(rcvStr);
                JSONObject jsObj = rcvObj.getJSONObject("js");
                JSONArray dataArr = jsObj.getJSONArray("data");

                int currChCnt = 0;
                int totalCount = Integer.parseInt(jsObj.getString("total_items"));

                // The server sends these numbers as strings, so they are read with getString and
                // parsed; a non-number ends the page with 15.
                mCntPerPage = Integer.parseInt(jsObj.getString("max_page_items"));
                // mCurrPage starts at 1 and only grows, so the server's cur_page is taken only if
                // the page were ever 0.
                if (mCurrPage == 0) {
                    mCurrPage = Integer.parseInt(jsObj.getString("cur_page"));
                }

                // Using the larger of the stated page size and the items actually received keeps
                // the page count from growing when the server sends more items than
                // max_page_items.
                int divideCnt = Math.max(mCntPerPage, dataArr.length());
                // Rounds up: total 25 with 10 per page gives 2 + 1 = 3 pages. If both divisors are
                // 0 the division throws and the page ends with 15.
                mMaxPageCnt = (totalCount / divideCnt) + ((totalCount % divideCnt) > 0 ? 1 : 0);

                currChCnt = dataArr.length();
                // An empty page returns 14 before mTotalCnt is set; earlier pages' items stay in
                // mSeasonList.
                if (currChCnt == 0) {
                    ret = 14;
                    return ret;
                }

                Logp.d(TAG, ">>>>> number of channel data: " + currChCnt + ", max_page_items: " + mCntPerPage);

                for (int i = 0; i < currChCnt; i++) {
                    if (isCancelled()) {
                        ret = 16;
                        Logp.w(TAG, "Downloading thread exit..");
                        return ret;
                    }

                    JSONObject dataObj = dataArr.getJSONObject(i);

                    // id is required and a missing one throws, ending the page with 15; name falls
                    // back to "" through optString.
                    String movie_id = dataObj.getString("id");
                    String movie_name = dataObj.optString("name");
                    Logp.e(TAG, "id : " + movie_id + " name : " + movie_name);
                    int hd = 0;
                    String cmd = "";
                    int fav_id = 0;

                    if (dataObj.has("hd")) {
                        hd = dataObj.getInt("hd");
                    }

                    // strip the player prefix from the play command
                    if (dataObj.has("cmd")) {
                        cmd = dataObj.getString("cmd");
                        if (cmd.length() > 9) {
                            String sub = cmd.substring(0, 5);
                            if (sub.compareTo("auto ") == 0) {
                                cmd = cmd.substring(5);
                            } else {
                                sub = cmd.substring(0, 6);
                                if (sub.compareTo("ffrt2 ") == 0) {
                                    cmd = cmd.substring(6);
                                } else if (sub.compareTo("ffrt3 ") == 0) {
                                    cmd = cmd.substring(6);
                                } else {
                                    sub = cmd.substring(0, 9);
                                    if (sub.compareTo("flusonnic") == 0) {
                                        cmd = cmd.substring(9);
                                    } else {
                                        sub = cmd.substring(0, 7);
                                        if (sub.compareTo("ffmpeg ") == 0) {
                                            cmd = cmd.substring(7);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (dataObj.has("fav")) {
                        fav_id = dataObj.getInt("fav");
                    }

                    int lockStatus = 0;

                    if (dataObj.has("lock")) {
                        lockStatus = dataObj.getInt("lock");
                    }

                    int is_series = 0;

                    if (dataObj.has("is_series")) {
                        is_series = dataObj.getInt("is_series");
                    }


                    String week_and_more = "";
                    if (dataObj.has("week_and_more")) {
                        week_and_more = dataObj.getString("week_and_more");
                    }

                    String screenshot_uri = "";
                    if (dataObj.has("screenshot_uri")) {
                        screenshot_uri = dataObj.getString("screenshot_uri");
                    }

                    String picUrl = "";
                    if (dataObj.has("pic")) {
                        picUrl = dataObj.getString("pic");
                    }

                    String rating_imdb = "";
                    if (dataObj.has("rating_imdb")) {
                        rating_imdb = dataObj.getString("rating_imdb");
                    }

                    String tmdb_id = "";
                    if (dataObj.has("tmdb_id")) {
                        tmdb_id = dataObj.getString("tmdb_id");
                    }

                    String age = "";
                    if (dataObj.has("age")) {
                        age = dataObj.getString("age");
                    }

                    String genres_str = "";
                    if (dataObj.has("genres_str")) {
                        genres_str = dataObj.getString("genres_str");
                    }

                    String year = "";
                    if (dataObj.has("year")) {
                        year = dataObj.getString("year");
                    }

                    int time = 0;
                    if (dataObj.has("time")) {
                        // optInt yields 0 when "time" is present but not a number, unlike the
                        // getString and getInt reads around it, which throw.
                        time = dataObj.optInt("time");
                    }

                    String director = "";
                    if (dataObj.has("director")) {
                        director = dataObj.getString("director");
                    }

                    // Series numbers are collected only when is_series was 1 in the item itself;
                    // the is_season check below runs later, so an item marked only by is_season
                    // gets an empty list.
                    ArrayList<Integer> series_list = new ArrayList<>();
                    if (dataObj.has("series")) {
                        if (is_series == 1) {
                            JSONArray dataArr1 = dataObj.getJSONArray("series");
                            if (dataArr1.length() > 0) {
                                for (int j = 0; j < dataArr1.length(); j++) {
                                    int temp = dataArr1.getInt(j);
                                    series_list.add(temp);
                                }
                            }
                        }
                    }


                    // "is_season" may come as a boolean or as a number
                    if (dataObj.has("is_season")) {
                        boolean boolvalue = false;
                        boolean flag = false;
                        // org.json getBoolean accepts true, false or their string forms; a numeric
                        // value such as 1 throws, so flag sends the value to the getInt attempt
                        // instead.
                        try {
                            boolvalue = dataObj.getBoolean("is_season");
                            if (boolvalue) {
                                is_series = 1;
                            }
                            flag = false;
                        } catch (JSONException je) {
                            je.printStackTrace();
                            flag = true;
                        }

                        if (flag) {
                            try {
                                int isSeason = dataObj.getInt("is_season");
                                if (isSeason > 0) {
                                    is_series = 1;
                                }
                            } catch (JSONException je1) {
                                je1.printStackTrace();
                            }
                        }
                    }

                    Logp.e(TAG, "is_season =========> " + is_series);

                    String description = "";
                    if (dataObj.has("description")) {
                        description = dataObj.getString("description");
                    }

                    // Built before the season number is known; the season number is set afterwards
                    // only when it is valid.
                    VODInfo vodObj = new VODInfo(movie_id, movie_name, hd, cmd, fav_id, lockStatus, is_series, week_and_more,
                            screenshot_uri, picUrl, rating_imdb, age, genres_str, year, time, director, series_list, description, tmdb_id);

                    // A value of "0" or one that does not parse leaves season_num at 0, so no
                    // series number is set.
                    String season_number = Parsor.safeGetString(dataObj, "season_number", "");
                    if (!season_number.isEmpty()) {
                        Logp.w(TAG, "Season number : " + season_number);
                        int season_num = 0;
                        try {
                            season_num = Integer.parseInt(season_number);
                            Logp.w(TAG, "Parsed Season number : " + season_num);
                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        if (season_num > 0) {
                            vodObj.setVodSeriesNum(season_number);
                        }
                    }
                    mSeasonList.add(vodObj);
                }

                mTotalCnt = totalCount;

                Logp.d(TAG, ">>>>> Finished to fetch channel list : " + mTotalCnt);
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
                ret = 15;
                return ret;
            }

            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The next page is started whatever this page's result code was, unless the movie id
            // is "*". Storing the new task in mDownloadTask lets cancel reach later pages. The
            // callback gets the code of the last page only.
            if (!mMovieId.equals("*") && mCurrPage < mMaxPageCnt) {
                mCurrPage++;
                mDownloadTask = new SeasonListAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Logp.w(TAG, "Result ========> " + result);
                // Called on the main thread with the shared list, which the next
                // downloadSeasonList clears.
                mSeasonListCallback.onResponse(result, mSeasonList);
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onCancelled(Integer code) {
            Logp.w(TAG, "Code ========> " + code);
            super.onCancelled(code);
        }
    }
}
