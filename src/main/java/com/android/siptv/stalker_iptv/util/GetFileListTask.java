/*
 * Lists the files in a "Recording" folder on the first detected storage volume on a background
 * thread, keeping names that end with the suffix passed to execute. The list and the mFoundVolume
 * flag, both set in doInBackground, go to the GetFileListRunner on the UI thread in onPostExecute.
 * When no volume is found, the runner receives false and an empty list.
 */
package com.android.siptv.stalker_iptv.util;

import android.os.AsyncTask;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

public class GetFileListTask extends AsyncTask<String, Integer, List<File>> {

    private final static String TAG = GetFileListTask.class.getSimpleName();
    private GetFileListRunner mPostRunnable;
    private boolean mFoundVolume = false;
    private String[] mStorageList = null;


    public GetFileListTask(GetFileListRunner postRunnable) {
        mPostRunnable = postRunnable;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<File> doInBackground(String... aurl) {
        LinkedList<File> list = new LinkedList<File>();

        mStorageList = FileManager.getStorageDirectories();

        Logp.e(TAG, "size = " + mStorageList.length);
        for (int i = 0; i < mStorageList.length; i++) {
            Logp.e(TAG, "path " + i + " " + mStorageList[i]);
        }

        if (mStorageList.length < 1) {
            mFoundVolume = false;
            Logp.e(TAG, "NO USB Storage, Please Insert");
            return list;
        }
        mFoundVolume = true;
        // Builds "/storage/<third path component>/Recording" from the first mount point;
        // "/mnt/media_rw/ABCD" gives "/storage/ABCD/Recording". A mount point with fewer than
        // three components makes nextToken throw.
        StringTokenizer token = new StringTokenizer(mStorageList[0], "/");
        token.nextToken();
        token.nextToken();

        String strpath = "/storage/" + token.nextToken() + "/Recording";
        Logp.e(TAG, "Recording path = " + strpath);

        File dir = new File(strpath);

        File[] files = dir.listFiles();

        if (files == null) {
            Logp.e(TAG, "Not found files !");
        } else {
            for (int i = 0; i < files.length; i++) {
                try {
                    Logp.e(TAG, "file " + i + " : " + files[i].getPath());
                    // aurl[0] is the required suffix filter, such as ".ts", so execute must be
                    // called with at least one argument.
                    if (files[i].getPath().endsWith(aurl[0])) {
                        list.add(files[i]);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(List<File> result) {
        if (mPostRunnable != null) mPostRunnable.run(mFoundVolume, result);
        super.onPostExecute(result);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
    }

}
