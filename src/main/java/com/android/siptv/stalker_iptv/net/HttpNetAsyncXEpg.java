/*
 * Downloads a URL into a file in the background and reports only success or failure to an
 * HttpXEpgCallback. The counters, the read buffer and both streams are static, so all instances
 * share them. onPreExecute resets the counters and allocates the buffer, and the static requestGet
 * depends on that having run: with a null buffer the first read throws and the download returns
 * false. doInBackground takes the directory and file name from params[0] and params[1] and hands
 * off to requestGet.
 */
package com.android.siptv.stalker_iptv.net;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.android.siptv.stalker_iptv.util.Logp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNetAsyncXEpg extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = HttpNetAsyncXEpg.class.getSimpleName();

    /**
     * Bytes written so far in the current download; reset in onPreExecute.
     */
    private static long mTotalDownloadSize = 0;

    private static int mPercent = 0;
    private static int mContentSize = 0;
    private static int mRead_count = 0;
    private static byte[] mDownloadBuffer = null;

    private static InputStream mInputStream = null;
    private static OutputStream mOutputStream = null;

    private HttpXEpgCallback mCallBack;
    private String mUrl;
    private String mSaveFilePath;
    private String mSaveFileName;

    public HttpNetAsyncXEpg(String url, HttpXEpgCallback callBack) {
        this.mUrl = url;
        this.mCallBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        mTotalDownloadSize = 0;
        mRead_count = 0;
        mPercent = 0;
        mContentSize = 0;
        // 0x5000 is 20,480 bytes per read.
        mDownloadBuffer = new byte[0x5000];

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Logp.d(TAG, "doInBackground - Send Url : " + this.mUrl);

        try {
            // params must hold at least two strings; with fewer, this throws inside the try and
            // the task returns false.
            mSaveFilePath = params[0];
            mSaveFileName = params[1];
            Logp.d(TAG, "Path : " + mSaveFilePath + ", file : " + mSaveFileName);

            File file = new File(mSaveFilePath, mSaveFileName);
            return requestGet(this.mUrl, file);
        } catch (Exception e) {
            e.printStackTrace();
            Logp.e(TAG, "doInBackground - Return false ");
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (this.mCallBack != null) {
            Logp.v(TAG, "onPostExecute - result : " + result);
            // true means the whole body was written to the file.
            this.mCallBack.response(result);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        Logp.e(TAG, "CANCEL : " + aBoolean + " ===========> " + this.mUrl);
        super.onCancelled(aBoolean);
    }

    public static Boolean requestGet(String url, File file) {
        HttpURLConnection mConn = null;

        try {
            URL u = new URL(url);
            mConn = (HttpURLConnection) u.openConnection();

            if (mConn != null) {
                mConn.setUseCaches(false);
                mConn.setConnectTimeout(20000);
                mConn.setReadTimeout(60000);

                // Any status other than 200 returns false before the output file is opened, so no
                // file is created or overwritten.
                if (mConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logp.e(TAG, "mConn.getResponseCode() : " + mConn.getResponseCode());
                    return false;
                }
                printHeader("Response", mConn);
                sessionSync(mConn, mConn.getURL().toString());
                // The body is read through u.openStream(), a connection separate from mConn, so
                // the timeouts and the status check above do not apply to it.
                mInputStream = new BufferedInputStream(u.openStream());
                mOutputStream = new FileOutputStream(file);
                while (true) {
                    mRead_count = mInputStream.read(mDownloadBuffer);
                    if (mRead_count == -1) break;
                    // Writes only mRead_count bytes, because a read can fill the buffer only
                    // partly.
                    mOutputStream.write(mDownloadBuffer, 0, mRead_count);
                    mTotalDownloadSize += mRead_count;

                    int downloadPer = (int) (mTotalDownloadSize * 100.0f / mContentSize);
                    if (downloadPer != mPercent) {
                        mPercent = downloadPer;
                    }
                }

                Logp.d(TAG, "Download : " + mTotalDownloadSize + " bytes ");
                mConn.disconnect();
            }
        } catch (Exception e) {
            if (mConn != null) mConn.disconnect();
            e.printStackTrace();
            return false;
        } finally {
            // Each close is guarded separately, so a failure closing the input still lets the
            // output close. Nulling the static fields keeps a later download from seeing these
            // streams.
            try { if (mInputStream != null) mInputStream.close(); } catch (Exception e) { e.printStackTrace(); }
            try { if (mOutputStream != null) mOutputStream.close(); } catch (Exception e) { e.printStackTrace(); }
            mInputStream = null;
            mOutputStream = null;
        }
        return true;
    }

    /**
     * Logs every response header as one JSON object, joining multiple values of a header with ";"
     * (two Set-Cookie values "a=1" and "b=2" become "a=1;b=2"). The null key, which holds the
     * status line, is skipped.
     */
    private static void printHeader( String header, HttpURLConnection conn ) {
        JSONObject jo = new JSONObject();
        Map<String, List<String>> httpHeader = conn.getHeaderFields();
        Set<String> keySet = httpHeader.keySet();
        Iterator<String> it = keySet.iterator();
        String key = null;

        Logp.d(TAG, header + " - Header Info===========================");
        while ( it.hasNext() ) {
            key = it.next();
            List<String> value = httpHeader.get(key);
            StringBuffer v = new StringBuffer();
            for ( int i=0; i<value.size(); i++ ) {
                v.append(";" + value.get(i));
            }

            if ( key != null && key.length() > 0 ) {
                try {
                    jo.put(key, v.toString().substring(1));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Adds the URL the connection ended at, which differs from the requested one after a
            // redirect.
            jo.put("Location", conn.getURL().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logp.d(TAG, jo.toString());
        Logp.d(TAG, "======================================");
    }

    /**
     * Copies each Set-Cookie header into the app-wide CookieManager under url, keeping only the
     * name and value of the first cookie parsed and dropping its attributes: "sid=abc; Path=/" is
     * stored as "sid=abc".
     */
    private static void sessionSync( HttpURLConnection conn, String url ) {
        List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
        if ( cookies != null ) {
            for ( String cookie : cookies ) {
                String s = HttpCookie.parse(cookie).get(0).getName() +"="+ HttpCookie.parse(cookie).get(0).getValue();
                CookieManager.getInstance().setCookie(url, s);
            }
        }
    }

    public interface HttpXEpgCallback {
        void response(Boolean result);
    }
}
