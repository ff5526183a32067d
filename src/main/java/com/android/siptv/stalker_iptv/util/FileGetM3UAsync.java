/*
 * Parses an M3U playlist file on a background thread and hands the result to a caller-supplied
 * callback on the UI thread. The constructor stores the path and callback. doInBackground parses
 * the file into the mM3uPlayList field only when the path is an existing regular file, and
 * onPostExecute then passes that field to onComplete. A missing file or a parse exception leaves
 * the field null, so the callback receives null in those cases.
 */
package com.android.siptv.stalker_iptv.util;

import android.os.AsyncTask;

import com.android.siptv.stalker_iptv.m3u.M3UParser;
import com.android.siptv.stalker_iptv.m3u.M3UPlayList;

import java.io.File;

public class FileGetM3UAsync extends AsyncTask<Void, Integer, Integer> {
    private final static String TAG = FileGetM3UAsync.class.getSimpleName();

    private String mPath;
    private FileGetM3UAsync.onCallback mCallBack;
    private M3UPlayList mM3uPlayList;

    public FileGetM3UAsync(String path, FileGetM3UAsync.onCallback cb) {
        this.mPath = path;
        this.mCallBack = cb;

        Logp.v(TAG, " call >> " + mPath);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        Logp.e(TAG, "doInBackground - Set Path : " + mPath);

        try {
            File file = new File(mPath); // m3u file path
            // isFile() is false for directories and for missing paths, so a directory path is also
            // reported as "no file" and no parse is attempted.
            if (file.isFile() && file.exists() == true) {
                mM3uPlayList = M3UParser.parse(file);
            } else {
                Logp.d(TAG, "There is no file to read!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logp.d(TAG, "Fail to read!");
        }

        Logp.e(TAG, "doInBackground - Return : " + mPath);
        // The return value is 1 on every path, so failure reaches the callback only as a null
        // playlist, not through this value.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer msg) {
        if (mCallBack != null) {
            if (msg == 1) {
                mCallBack.onComplete(mM3uPlayList);
            } else {
                mCallBack.onComplete(null);
            }
        }

        super.onPostExecute(msg);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        mCallBack.onProgress(values[0]);
    }


    @Override
    protected void onCancelled(Integer msg) {
        super.onCancelled(msg);
    }

    /**
     * onComplete runs on the UI thread through onPostExecute; onProgress runs there too, but only
     * for values passed to publishProgress.
     */
    public interface onCallback {
        void onProgress(int progress);

        void onComplete(M3UPlayList m3UPlayList);
    }


}
