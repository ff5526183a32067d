/*
 * Runs on its own thread and repeatedly requests one channel's Xtream catch-up data table, feeding
 * each response to EpgManager until the reported total is reached or a request or parse fails. It
 * then notifies EpgManager that the channel's catch-up EPG has been updated.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.util.Pair;

import com.android.siptv.stalker_iptv.util.EpgManager;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.xtream.XtreamService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XtreamEpgCollectThread extends Thread{
    private final static String TAG = "XtreamEpgCollectThread";
    int mChannelId;
    Context mContext;
    String mDateFormat;
    Map<String, String> mRequestMap;
    Map<String, String> mResponseMap;

    public XtreamEpgCollectThread(Context ctx, Map<String, String> headerMap, int channelId, String dateFormat) {
        mContext = ctx;
        mChannelId = channelId;
        mDateFormat = dateFormat;
        mRequestMap = headerMap;
    }

    @Override
    public void run() {
        Logp.w(TAG, "[CATCHUP_DEBUG] " + TAG + " : channelId = " + mChannelId + " ===== start ");
        int nCnt = 0;

        // Each pass sends the same URL, and only the running total in nCnt changes between passes.
        while (true) {

            String strUrl = XtreamService.getInstance().getPlayerUrl() + "&action=get_simple_data_table&stream_id=" + mChannelId;
            Logp.w(TAG, "url => " + strUrl);
            try {
                mResponseMap = HttpSend.requestGet(mContext, strUrl, mRequestMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null response map ends the collection, for example when the very first request
            // throws.
            if (mResponseMap == null) {
                Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + strUrl);
                break;
            }

            String strHeader = mResponseMap.get("HEADER");
            String strBody = mResponseMap.get("BODY");

            try {
                // The pair gives the total entry count first and this response's entry count
                // second. With a total of 50 and 20 entries per response, nCnt runs 20, 40, 60 and
                // the loop ends after the third pass.
                Pair<Integer, Integer> pair = EpgManager.getXtreamEpgCatchUp(new JSONObject(strBody), mChannelId);
                int count = pair.first;
                int listsize = pair.second;

                nCnt += listsize;

                if (nCnt >= count || listsize <= 0) {
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        // Runs after every loop exit, including failures, so the update notice is sent even when
        // only partial data or none was collected.
        EpgManager.onCatchUpEPGUpdateNew(mChannelId);
        Logp.w(TAG, "[CATCHUP_DEBUG] EpgCollectThread : channelId = " + mChannelId + " ===== end ");
    }
}
