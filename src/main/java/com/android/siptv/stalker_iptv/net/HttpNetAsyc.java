/*
 * Runs one GET or POST through HttpSend off the UI thread. On the UI thread it delivers the
 * response map, with "HEADER" and "BODY" keys, to an HttpCallback, or null when the request
 * failed.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.util.Logp;

import java.util.Map;

public class HttpNetAsyc extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = HttpNetAsyc.class.getSimpleName();

    private Context mContext;
    private Map<String, String> mResponseMap;
    private String mUrl;
    private Map<String, String> mRequestMap;
    private HttpCallback mCallBack;


    public HttpNetAsyc(Context context, String url, Map<String, String> requestMap, HttpCallback callBack) {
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
            // No argument or "GET" selects GET; any other first value selects POST and uses
            // method[1] as the request body, so POST callers must pass two strings.
            if ( method == null || method.length == 0 || method[0].equals("GET") ) {
                mResponseMap = HttpSend.requestGet(mContext, mUrl, mRequestMap);
            } else {
                mResponseMap = HttpSend.requestPost(mContext, mUrl, mRequestMap, method[1]);
            }
        } catch (Exception e) {
            // An exception leaves mResponseMap null, and the check below reports that as failure.
            e.printStackTrace();
        }

        if (mResponseMap == null) {
            Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + mUrl);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if ( mCallBack != null ) {
            if ( result )
                mCallBack.response(mResponseMap);
            else
                mCallBack.response(null);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        // After cancellation AsyncTask calls this instead of onPostExecute, so the callback is
        // never invoked.
        Logp.e(TAG, "CANCEL : " + aBoolean + " ===========> " + mUrl);
        super.onCancelled(aBoolean);
    }
}
