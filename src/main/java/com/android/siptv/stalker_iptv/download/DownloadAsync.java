/*
 * Downloads one URL into a local file on a background thread and reports percent progress and a
 * final success flag to a DownloadCallback. The URL and callback are fixed at construction.
 * execute receives the target directory and file name. onPreExecute resets the counters and
 * allocates the read buffer. doInBackground streams the body to disk and publishes a new
 * percentage only when it changes. onProgressUpdate and onPostExecute then pass those results to
 * the callback on the UI thread.
 */
package com.android.siptv.stalker_iptv.download;

import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.util.Logp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAsync extends AsyncTask<String, Integer, Long> {
    static final String TAG = "DownloadAsync";

    private HttpURLConnection conn;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private String mDownUrl;
    private String mSaveFilePath;
    private String mSaveFileName;
    private byte[] mDownloadBuffer;
    private DownloadCallback mListener;

    /**
     * Running totals for one run; onPreExecute zeroes them so a fresh task starts clean.
     */
    private long mTotalDownloadSize = 0;
    private int mRead_count = 0;
    private int mPercent = 0;
    private int mContentSize = 0;

    public DownloadAsync(String fileUrl, DownloadCallback listener) {
        mListener = listener;
        mDownUrl = fileUrl;
    }

    @Override
    protected void onPreExecute() {
        mTotalDownloadSize = 0;
        mRead_count = 0;
        mPercent = 0;
        mContentSize = 0;
        // Each read pulls at most 20480 bytes into this buffer before it is written to the file.
        mDownloadBuffer = new byte[20480];

        super.onPreExecute();
    }

    @Override
    protected Long doInBackground(String... filePath) {
        Long result = null;
        try {
            // execute must pass the directory first and the file name second. With fewer
            // arguments, the array access throws, the catch absorbs it, and the result stays null.
            mSaveFilePath = filePath[0];
            mSaveFileName = filePath[1];

            File mFile = new File(mSaveFilePath, mSaveFileName);

            URL mUrl = new URL(mDownUrl);

            conn = (HttpURLConnection) mUrl.openConnection();

            if (conn != null) {
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                // Only the connect step is limited, to 10 seconds.
                conn.setConnectTimeout(10000);

                // getResponseCode sends the request. Any status other than 200 is logged and
                // leaves result null.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength gives -1 when the server sends no length. In that case no
                    // percentage is computed.
                    mContentSize = conn.getContentLength();
                    mInputStream = new BufferedInputStream(mUrl.openStream());
                    // FileOutputStream truncates an existing file of the same name, so an earlier
                    // copy is replaced.
                    mOutputStream = new FileOutputStream(mFile);

                    while ((mRead_count = mInputStream.read(mDownloadBuffer)) != -1) {
                        mOutputStream.write(mDownloadBuffer, 0, mRead_count);
                        mTotalDownloadSize += mRead_count;
                        // Example: with 1,000,000 bytes expected and 20480 read so far,
                        // 20480*100/1000000 = 2.048 becomes 2. Without a known size, percent stays
                        // equal to mPercent, so nothing is published.
                        int percent = mContentSize > 0 ? (int) (((mTotalDownloadSize * 100.0f) / mContentSize)) : mPercent;
                        // only report when the percentage changes
                        if (percent != mPercent) {
                            mPercent = percent;
                            publishProgress(percent);
                        }
                    }
                    result = mTotalDownloadSize;
                } else {
                    Logp.e(TAG, "error - conn.getResponseCode : " + conn.getResponseCode());
                }
                conn.disconnect();
                // Clearing conn keeps the finally block from disconnecting it a second time.
                conn = null;
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL, a connection error or a write error, ends up
            // here and leaves result null.
            e.printStackTrace();
        } finally {
            try {
                if (mOutputStream != null) mOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (mInputStream != null) mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Covers the path where an exception skipped the disconnect above.
            if (conn != null) conn.disconnect();
        }
        // The byte count of a whole download, or null after a failure. onPostExecute, and with it
        // onDownloadComplete, runs either way and tells the two apart.
        return result;
    }

    @Override
    protected void onCancelled(Long result) {
        super.onCancelled(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread. mListener must be non-null, since it is called without a check.
        mListener.onDownloadProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Long result) {
        // AsyncTask skips onPostExecute for a cancelled task. onCancelled only calls super, so a
        // cancelled download sends no completion callback.
        mListener.onDownloadComplete(result != null);
        super.onPostExecute(result);
    }
}
