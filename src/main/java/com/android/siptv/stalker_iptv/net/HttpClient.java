/*
 * Runs one GET through HttpConnection.requestGet on a worker thread and hands the resulting HEADER
 * and BODY map to HttpCallback on the main thread, or null when the request failed.
 */
package com.android.siptv.stalker_iptv.net;

import android.content.Context;
import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.util.Logp;

import java.util.Map;

public class HttpClient extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * May be null, in which case the response is dropped.
     */
    private HttpCallback mCallBack;
    private Map<String, String> mResponseMap;
    private Map<String, String> mRequestMap;
    private Context mContext;
    private String mUrl;

    public HttpClient(Context context, String url, Map<String, String> requestMap,HttpCallback callback) {
        mContext = context;
        mUrl = url;
        mRequestMap = requestMap;
        mCallBack = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... method) {
        try {
            // No argument or "GET" sends the request; any other method sends nothing, so the
            // callback gets null. Exceptions are only logged and also end in null.
            if (method == null || method.length == 0 || method[0].equals("GET")) {
                mResponseMap = HttpConnection.requestGet(mContext, mUrl, mRequestMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mResponseMap == null) {
            Logp.v(TAG, "doInBackground - mResponseMap is NULL : " + mUrl);
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mCallBack != null) {
            if (result) {
                mCallBack.response(mResponseMap);
            } else {
                mCallBack.response(null);
            }
        }
        super.onPostExecute(result);
    }

    /**
     * A cancelled task ends here without calling the callback.
     */
    @Override
    protected void onCancelled(Boolean result) {
        Logp.e(TAG, "CANCEL : " + result + " ===========> " + mUrl);
        super.onCancelled(result);
    }
}
