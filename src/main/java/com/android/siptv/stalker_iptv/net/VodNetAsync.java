/*
 * Builds portal query strings for video-on-demand and series lookups, play-link creation and
 * playback logging, then appends them to the current portal URL from ServerManager. Every request
 * first reloads the header map from the application object and sends it along. Each method returns
 * at once, and lookup results come back through listener callbacks. The singleton keeps the latest
 * lookup task in a static field so cancel() can stop it.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.service.StalkerApplication;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;
import com.android.siptv.stalker_iptv.util.ServerManager;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VodNetAsync {
    private final String TAG = "VodNetAsync";

    private static VodNetAsync sInstance;
    /**
     * Holds the latest task from getTmpPlayUrl or getSeriesInfo; reportContentId does not store
     * its task, so cancel() never reaches it.
     */
    private static AsyncTask<String, Void, Boolean> mNetAsync;
    /**
     * Replaced by the application's header map at the start of each request.
     */
    private Map<String, String> mRequestMap = new HashMap<>();
    private ExecutorService mThreadPool;

    private VodNetAsync() {
        mThreadPool = Executors.newFixedThreadPool(18,
                new ThreadFactoryBuilder()
                        .setNameFormat("VodNetAsync-T%d").build());
    }

    public static VodNetAsync getInstance() {
        if (sInstance == null) {
            sInstance = new VodNetAsync();
        }
        return sInstance;
    }

    public boolean cancel() {
        if(mNetAsync == null)
        {
            return false;
        }

        if (mNetAsync.isCancelled() == false) {
            Logp.w(TAG, "=========== Try cancel ==========");
            mNetAsync.cancel(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The proxy variant adds download=0 and force_ch_link_check=0 to the create_link query, and
     * strCmd and strEp are inserted as given.
     */
    public boolean getTmpPlayUrl(final Context ct, String strCmd, String strEp, boolean bProxy, final OnTmpUrlListener l) {
        Logp.e(TAG, "Command : " + strCmd);
        Logp.e(TAG, "Episode No : " + strEp);

        String strAppendUrl = "";
        if (bProxy) {
            strAppendUrl = "type=vod&action=create_link&cmd=" + strCmd
                    + "&series=" + strEp + "&forced_storage=&disable_ad=0&download=0&force_ch_link_check=0&JsHttpRequest=1-xml";
        } else {
            strAppendUrl = "type=vod&action=create_link&cmd=" + strCmd
                    + "&series=" + strEp + "&forced_storage=&disable_ad=0" + "&JsHttpRequest=1-xml";
        }

        String connURL = ServerManager.getPortalUrl() + strAppendUrl;

        Logp.d(TAG, "URL : " + connURL);

        mRequestMap = ((StalkerApplication)ct.getApplicationContext()).getHeaderMap();

        mNetAsync = new HttpNetAsyc(ct, connURL, mRequestMap, new HttpCallback() {
            public void response(Map<String, ?> result) {
                try {
                    if (result != null) {
                        String strBody = (String) result.get("BODY");

                        if (strBody != null && strBody.length() > 0) {
                            String strTmp = Parsor.getParsorHttpTempUrl(strBody);
                            // An empty string from the parser counts as failure, and the listener
                            // then receives null.
                            if (strTmp.length() > 0) {
                                l.response(strTmp);
                                return;
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                l.response(null);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

    public boolean getVodInfo(final Context ct, int type, String strVodId, String strCat, final OnSeriesResponseListener l) {

        // A VOD lookup is a series lookup with season "0", episode "0" and page 1, with type
        // passed through unchanged.
        return getSeriesInfo(ct, type, strVodId, "0", "0", strCat, 1, l);
    }


    public boolean getSeriesInfo(final Context ct, int type, String strSeriesId, final String season, final String episode, String strCat, int nPage, final OnSeriesResponseListener l) {

        String strType = "vod";
        String strAppendUrl = "";

        // Only type 1 selects vod, and any other value selects series.
        if (type == 1) {
            strType = "vod";
        } else {
            strType = "series";
        }

        // For example, type 2, id 42, season 1, episode 3, category 7 and page 2 give a query that
        // starts
        // type=series&action=get_ordered_list&movie_id=42&season_id=1&episode_id=3&category=7 and
        // carries p=2.
        strAppendUrl = "type=" + strType + "&action=get_ordered_list&movie_id=" + strSeriesId + "&season_id=" + season
                + "&episode_id=" + episode + "&category=" + strCat + "&fav=0&sortby=added&hd=0&not_ended=0&p=" + nPage
                + "&JsHttpRequest=1-xml&abc=&genre=&years=&search=";

        String connURL = ServerManager.getPortalUrl() + strAppendUrl;

        Logp.d(TAG, "URL : " + connURL);

        mRequestMap = ((StalkerApplication)ct.getApplicationContext()).getHeaderMap();

        mNetAsync = new HttpNetAsyc(ct, connURL, mRequestMap, new HttpCallback() {
            public void response(Map<String, ?> result) {
                try {
                    if (result != null) {
                        String strBody = (String) result.get("BODY");

                        if (strBody != null && strBody.length() > 0) {
                            Logp.d(TAG, strBody);
                            // Season and episode are echoed back, which lets the listener match
                            // concurrent responses on the thread pool to their requests.
                            l.response(season, episode, strBody);
                            return;
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // Null tells the listener that no result or an empty body came back.
                l.response(season, episode, null);

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

    /**
     * Logs playback without a callback and ignores the response, and its task is not kept for
     * cancel().
     */
    public void reportContentId(final Context ct, String strContentId, String strId, String strCmd) {
        String strAppendUrl;

        strAppendUrl = "type=stb&action=log&real_action=play&param=[object%20Object]&content_id=" + strContentId + "&tmp_type=2&id=" + strId + "&cmd=" + strCmd + "&storage_id=&load=&error=&subtitles=&JsHttpRequest=1-xml";

        String connURL = ServerManager.getPortalUrl() + strAppendUrl;

        mRequestMap = ((StalkerApplication)ct.getApplicationContext()).getHeaderMap();

        new HttpNetAsyc(ct, connURL, mRequestMap, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface OnTmpUrlListener {
        void response(String strUrl);
    }

    public interface OnSeriesResponseListener {
        void response(String season, String episode, String strResult);
    }
}
