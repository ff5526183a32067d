/*
 * Fetches the full EPG listing with HttpSend and parses the body into a list of Epg on the
 * background thread with Parsor.getParsorAllEPG. It hands that list, or null on failure, to an
 * HttpCallbackAllEpg on the UI thread. Request selection matches HttpNetAsyc: GET by default, or
 * POST with method[1] as the body.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.define.Epg;
import com.android.siptv.stalker_iptv.util.Logp;
import com.android.siptv.stalker_iptv.util.Parsor;

import java.util.ArrayList;
import java.util.Map;

public class HttpNetAsycAllEpg extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = HttpNetAsycAllEpg.class.getSimpleName();

    private Context mContext;
    private Map<String, String> mResponseMap;
    private String mUrl;
    private Map<String, String> mRequestMap;
    /**
     * Stays null unless a non-empty body was parsed.
     */
    ArrayList<Epg> mEpgList = null;
    private HttpCallbackAllEpg mCallBack;


    public HttpNetAsycAllEpg(Context context, String url, Map<String, String> requestMap, HttpCallbackAllEpg callBack) {
        this.mContext = context;
        this.mUrl = url;
        this.mRequestMap = requestMap;
        this.mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... method) {
        try {
            if ( method == null || method.length == 0 || method[0].equals("GET") ) {
                mResponseMap = HttpSend.requestGet(mContext, mUrl, mRequestMap);
            } else {
                mResponseMap = HttpSend.requestPost(mContext, mUrl, mRequestMap, method[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mResponseMap == null) {
            Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + mUrl);
            return false;
        } else {
            String header = mResponseMap.get("HEADER");
            String body = mResponseMap.get("BODY");

            // An empty body, which requestPost returns for a non-200 reply, skips parsing. The
            // task still succeeds, but the callback receives null, just as for a failed request.
            if ( !body.isEmpty() ) {
                mEpgList = Parsor.getParsorAllEPG(body);
            }

            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if ( mCallBack != null ) {
            if ( result ) {
                // This can still be null when the body was empty.
                mCallBack.response(mEpgList);
            }
            else {
                mCallBack.response(null);
            }
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        // Cancellation skips onPostExecute, so the callback is not invoked.
        Logp.e(TAG, "CANCLE : " + aBoolean + " ===========> " + mUrl);
        super.onCancelled(aBoolean);
    }
}
