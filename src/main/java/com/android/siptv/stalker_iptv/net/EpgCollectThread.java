/*
 * Fetches the catch-up EPG of one channel for one date, page by page, on its own thread and hands
 * each page's JSON to EpgManager.getEpgCatchUp, which returns the total record count and the
 * number of records on that page. The loop ends when the summed count reaches the total, a page is
 * empty, no response arrives or the body is not valid JSON. EpgManager.onCatchUpEPGUpdateNew is
 * then called for the channel however the loop ended.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.Handler;
import android.util.Pair;

import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.ServerManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgCollectThread extends Thread {
    private static final String TAG = EpgCollectThread.class.getSimpleName();

    Handler mHandler = null;
    Map<String, String> mRequestMap;
    Map<String, String> mResponseMap;
    HttpCallback mCallBack;
    Context mContext;
    String mDateFormat;
    int mChannelId;

    /**
     * The date string goes into the URL unchanged; requestMap supplies the request headers.
     */
    public EpgCollectThread(Context context, Map<String, String> requestMap, int channelId, String date) {
        mContext = context;
        mChannelId = channelId;
        mDateFormat = date;
        mRequestMap = requestMap;
    }

    @Override
    public void run() {
        Logp.w(TAG, "[CATCHUP_DEBUG] EpgCollectThread : channelId = " + mChannelId + " ===== start ");

        int page = 1, cnt = 0;
        while (true) {
            String url = String.format("%saction=get_simple_data_table&type=epg%s%d%s%s%s%d%s", ServerManager.getPortalUrl(),
                    "&ch_id=", mChannelId, "&date=", mDateFormat, "&p=", page, "&JsHttpRequest=1-xml");
            try {
                mResponseMap = HttpSend.requestGet(mContext, url, mRequestMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mResponseMap == null) {
                Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + url);
                break;
            }

            String ret_header = mResponseMap.get("HEADER");
            String ret_body = mResponseMap.get("BODY");

            try {
                Pair<Integer, Integer> pair = EpgManager.getEpgCatchUp(new JSONObject(ret_body), null);
                int record_total = pair.first;
                int data_length = pair.second;

                cnt += data_length;
                page++;
                // Example: 25 records in pages of 10 give counts 10, 20 and 25, so the third page
                // ends the loop.
                if (cnt >= record_total || data_length <= 0) {
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        EpgManager.onCatchUpEPGUpdateNew(mChannelId);
        Logp.w(TAG, "[CATCHUP_DEBUG] EpgCollectThread : channelId = " + mChannelId + " ===== end ");
    }
}
